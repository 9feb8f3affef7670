/*
 * Serves a JSON GET endpoint at commonPhrase/phrases that returns only the content text of every
 * phrase the phrase manager reports, as a flat list of strings; the manager is looked up once per
 * resource instance from the application context.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.phrase.manager.CommonPhraseManager;
import com.rentedex.ctp.common.phrase.po.CommonPhrase;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("commonPhrase")
@Produces(MediaType.APPLICATION_JSON)
public class CommonPhraseResource extends BaseResource {
  private static final Log log = LogFactory.getLog(CommonPhraseResource.class);

  private CommonPhraseManager phraseManager;

  public CommonPhraseResource() {
    this.phraseManager = ((CommonPhraseManager)AppContext.getBean("phraseManager"));
  }

  @GET
  @Consumes({"application/xml", "application/json"})
  @Produces({"application/json"})
  @Path("phrases")
  public Response phrases()
  {
    // Starting from an empty list means a BusinessException from the manager still yields an empty
    // JSON array instead of an error response.
    List<CommonPhrase> phrases = new ArrayList();
    try {
      phrases = this.phraseManager.getAllPhrases();
    } catch (BusinessException e) {
      log.error("获取常用语失败", e);
    }
    List<String> phraseNames = new ArrayList();
    // Only getContent() is kept, so each other phrase field is dropped and duplicate contents stay
    // duplicated in order.
    for (CommonPhrase commonPhrase : phrases)
      phraseNames.add(commonPhrase.getContent());
    return ok(phraseNames);
  }
}
