/*
 * Base ContentInterface whose two hooks have empty bodies, so an implementation overrides only the
 * comment push or like handling it needs; a hook it leaves alone does nothing.
 */
package com.rentedex.ctp.common.content;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.content.comment.Comment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.comment.CtpCommentAll;

public abstract class AbstractContentInterface implements ContentInterface {
    @Override
    public void doCommentPushMessage(Comment comment) throws BusinessException {

    }

    @Override
    public void doCommentPrise(User sender, String subject, CtpCommentAll comment) throws BusinessException {

    }
}
