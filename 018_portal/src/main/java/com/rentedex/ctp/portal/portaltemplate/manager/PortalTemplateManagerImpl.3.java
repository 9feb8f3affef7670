package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.hotspot.manager.PortalHotSpotManager;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class PortalTemplateManagerImpl implements PortalTemplateManager {

    private static final String Template_Parent_Path = AppContext.getSystemProperty("ApplicationRoot")+File.separator+"main"+File.separator+"frames"+File.separator;

    private PortalHotSpotManager portalHotSpotManager;

    @Override
    @AjaxAccess
    public void transExportTemplate(File outFile,List<Long> portalTemplateIds) throws BusinessException {
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(outFile));
            // Entry names are stored as UTF-8, so non-ASCII folder or file names keep their form
            // in the archive.
            zos.setEncoding("utf-8");
            for(Iterator<Long> it = portalTemplateIds.iterator();it.hasNext();){
                Long templateId = it.next();
                StringBuffer portalTemplateDefXml = new StringBuffer();
                portalTemplateDefXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(System.getProperty("line.separator"));
                // If this lookup yields null, the getPath call below throws before any entry for
                // this id is written.
                PortalTemplate pt = (PortalTemplate) DBAgent.get(PortalTemplate.class,templateId);
                String path = pt.getPath();
                portalTemplateDefXml.append("<portalTemplate>").append(System.getProperty("line.separator"));
                portalTemplateDefXml.append("<name>"+pt.getName()+"</name>").append(System.getProperty("line.separator"));
                portalTemplateDefXml.append("<path>"+path+"</path>").append(System.getProperty("line.separator"));
                portalTemplateDefXml.append("<description>"+pt.getDescription()+"</description>").append(System.getProperty("line.separator"));
                portalTemplateDefXml.append("<preset>"+pt.getPreset()+"</preset>").append(System.getProperty("line.separator"));
                portalTemplateDefXml.append("<sort>"+pt.getSort()+"</sort>").append(System.getProperty("line.separator"));
                List<PortalHotspot> hotspotList = portalHotSpotManager.getHotSpotByTemplateId(templateId, false);
                // The hotspots element is left out entirely when the template has no hotspots.
                if(hotspotList!=null && hotspotList.size()>0){
                    portalTemplateDefXml.append("<hotspots>").append(System.getProperty("line.separator"));
                    for(Iterator<PortalHotspot> hotspotIt = hotspotList.iterator();hotspotIt.hasNext();){
                        PortalHotspot ph = hotspotIt.next();
                        portalTemplateDefXml.append("<hotspot>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<hotspotName>"+ph.getName()+"</hotspotName>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<entityLevel>"+ph.getEntityLevel()+"</entityLevel>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<key>"+ph.getHotspotkey()+"</key>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<value>"+ph.getHotspotvalue()+"</value>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<type>"+ph.getType()+"</type>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<description>"+ph.getDescription()+"</description>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<tiling>"+ph.getTiling()+"</tiling>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<display>"+ph.getDisplay()+"</display>").append(System.getProperty("line.separator"));
                        // The ext fields go out under these tag names; the file carries the tag
                        // names, not the field names.
                        portalTemplateDefXml.append("<showdisplay>"+ph.getExt3()+"</showdisplay>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<sort>"+ph.getExt1()+"</sort>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<readonly>"+ph.getExt2()+"</readonly>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("</hotspot>").append(System.getProperty("line.separator"));
                    }
                    portalTemplateDefXml.append("</hotspots>").append(System.getProperty("line.separator"));
                }
                portalTemplateDefXml.append("</portalTemplate>").append(System.getProperty("line.separator"));
                // Path must contain "/". The part before the first one names the folder, e.g.
                // "blue/index.jsp" gives "blue/portalTemplateDef.xml". Without a slash, substring
                // gets -1 and throws.
                zos.putNextEntry(new ZipEntry(path.substring(0,path.indexOf("/"))+"/"+"portalTemplateDef.xml"));
                zos.write(portalTemplateDefXml.toString().getBytes("utf-8"));
                File file = new File(Template_Parent_Path+path.substring(0,path.indexOf("/")));
                // An empty base makes the folder name itself the top entry, e.g. "blue/", matching
                // the definition file's prefix.
                zip(file,zos,"");
            }

        } catch (IOException e) {
            throw new BusinessException(e);
        } finally {
            try {
                if (zos != null) {
                    zos.close();
                }
            } catch (IOException e) {
                throw new BusinessException(e);
            }
        }
    }

    /**
     * Returns 0 when the table is empty, since max over no rows yields null.
     */
    private long selectMaxSort(){
       List result= DBAgent.find("select max(sort) from PortalTemplate");
       Long maxSort = (Long)result.get(0);
       if(maxSort==null){
           return 0;
       }
       return maxSort.longValue();
    }


    /**
     *
     * 方法描述：压缩文件或目录
     *
     * @param folder 压缩文件或目录
     * @param zipout 压缩流
     * @param baseFileName 基础目录
     * @throws IOException
     * @throws BusinessException
     */
    private static void zip(File folder,ZipOutputStream zipout, String baseFileName) throws IOException,BusinessException {
        // A missing file or folder aborts the whole export with its absolute path.
        if(!folder.exists()){
            throw new BusinessException("文件没有找到："+folder.getAbsolutePath());
        }
        String filename = folder.getName();
        if(Strings.isNotBlank(baseFileName)){
            // Builds the path relative to the exported folder, e.g. base "blue" and name "css"
            // give "blue/css".
            filename = baseFileName+"/"+filename;
        }

        if(folder.isFile()){
            byte[] buffer = new byte[1024];
            FileInputStream in = new FileInputStream(folder);
            zipout.putNextEntry(new ZipEntry(filename));
            int len = 0;
            // read returns -1 at end of file; a zero-length read also ends the loop.
            while((len=in.read(buffer))>0){
                zipout.write(buffer, 0, len);
            }
            in.close();
            return;
        }else if(folder.isDirectory()){
            // The trailing slash marks a directory entry, so empty folders still appear in the
            // archive.
            ZipEntry entry = new ZipEntry(filename+"/");
            zipout.putNextEntry(entry);
            File[] subFiles = folder.listFiles();
            if(subFiles!=null && subFiles.length>0){
                for(File sub : subFiles){
                    zip(sub, zipout, filename);
                }
            }else{
                return;
            }
        }
    }

}
