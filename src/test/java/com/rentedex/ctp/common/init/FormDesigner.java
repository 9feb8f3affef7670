package com.rentedex.ctp.common.init;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.rest.RestProgram;

/**
 * Makes a form as a user does in the designer (README "Forms"): an InfoPath template (a cabinet of manifest.xsf,
 * myschema.xsd and one view) is uploaded (POST /rest/attachment), opened in the designer as the logged-in
 * administrator (/form/formDesign.do?method=index&fileId=..&formType=..) and saved (method=save4design). The template
 * has the master fields of the given names and a sub table "items" with the fields "product" and "qty".
 */
public final class FormDesigner {

    private FormDesigner() {
    }

    /** designs and saves a form named name (the file name) of the given type (1 flow, 2 information, 3 basic) */
    public static FormBean design(String name, int formType, String... masterFields) throws Exception {
        open(name, formType, masterFields);
        return save(name);
    }

    /** a flow form whose bind holds one collaboration template of the given number and process XML */
    public static FormBean designFlowForm(String name, String templateNumber, String processXml, String... masterFields)
            throws Exception {
        open(name, 1, masterFields);
        bindFlowTemplate(name, templateNumber, processXml);
        return save(name);
    }

    /** uploads the template and opens it in the designer: the form being edited by the administrator */
    public static void open(String name, int formType, String... masterFields) throws Exception {
        openAs("system-admin", name, formType, masterFields);
    }

    /** the same, the form being edited by the member of the login name (the designer's tabs are the unit administrator's, admin1) */
    public static void openAs(String loginName, String name, int formType, String... masterFields) throws Exception {
        RestProgram.start();
        String fileId = upload(name + ".xsn", template(masterFields));
        RunningProgram.as(loginName);
        MockHttpServletResponse page = RunningProgram.call(RunningProgram.request("GET", "/form/formDesign.do",
                "method", "index", "fileId", fileId, "formType", String.valueOf(formType)));
        if (page.getForwardedUrl() == null || !page.getForwardedUrl().endsWith("formDesign.jsp")) {
            throw new IllegalStateException("designer refused the template: " + page.getStatus() + " " + page.getContentAsString());
        }
    }

    /** the bind designer's tab (/form/bindDesign.do index) and its save of a flow template (saveFlowTemplate); more: further
     *  settings as name, value pairs (e.g. "auth", "Member|id": the template granted to the member) */
    public static void bindFlowTemplate(String subject, String templateNumber, String processXml, String... more) throws Exception {
        RunningProgram.call(RunningProgram.request("GET", "/form/bindDesign.do", "method", "index"));
        Map<String, String> set = new LinkedHashMap<String, String>();
        set.put("subject", subject);
        set.put("templateNumber", templateNumber);
        set.put("process_xml", processXml);
        for (int i = 0; i + 1 < more.length; i += 2) {
            set.put(more[i], more[i + 1]);
        }
        RunningProgram.call(RunningProgram.request("POST", "/form/bindDesign.do", "method", "saveFlowTemplate",
                "_json_params", com.rentedex.ctp.util.json.JSONUtil.toJSONString(java.util.Collections.singletonMap("templateNameSet", set))));
    }

    /** saves the form being edited (/form/formDesign.do save4design, state 2: published) and gives the saved form */
    public static FormBean save(String name) throws Exception {
        MockHttpServletResponse saved = RunningProgram.call(RunningProgram.request("POST", "/form/formDesign.do",
                "method", "save4design", "state", "2"));
        if (saved.getRedirectedUrl() == null) {
            throw new IllegalStateException("designer did not save: " + saved.getStatus() + " " + saved.getContentAsString());
        }
        FormCacheManager forms = RunningProgram.bean("formCacheManager");
        for (FormBean form : forms.getForms().values()) {
            if (name.equals(form.getFormName())) {
                return form;
            }
        }
        throw new IllegalStateException("no saved form named " + name);
    }

    /** uploads a file as the REST member does (multipart POST /rest/attachment) and gives its file id */
    public static String upload(String fileName, byte[] content) throws Exception {
        MockHttpServletResponse response = RestProgram.upload("/attachment", fileName, "application/octet-stream", content);
        Matcher m = Pattern.compile("\"fileUrl\"\\s*:\\s*\"?(-?\\d+)").matcher(response.getContentAsString());
        if (!m.find()) {
            throw new IllegalStateException("upload refused: " + response.getStatus() + " " + response.getContentAsString());
        }
        return m.group(1);
    }

    /** an InfoPath template (.xsn) with the master fields and the sub table items(product, qty) */
    public static byte[] template(String... masterFields) {
        StringBuilder xsd = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xsd:schema targetNamespace=\"http://schemas.microsoft.com/office/infopath/2003/myXSD/2026-12-19\""
                + " xmlns:my=\"http://schemas.microsoft.com/office/infopath/2003/myXSD/2026-12-19\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
                + "<xsd:element name=\"myFields\"><xsd:complexType><xsd:sequence>\n");
        for (String f : masterFields) {
            xsd.append("<xsd:element ref=\"my:").append(f).append("\" minOccurs=\"0\"/>\n");
        }
        xsd.append("<xsd:element ref=\"my:items\" minOccurs=\"0\"/>\n</xsd:sequence></xsd:complexType></xsd:element>\n");
        xsd.append("<xsd:element name=\"items\"><xsd:complexType><xsd:sequence>\n"
                + "<xsd:element ref=\"my:product\" minOccurs=\"0\"/><xsd:element ref=\"my:qty\" minOccurs=\"0\"/>\n"
                + "</xsd:sequence></xsd:complexType></xsd:element>\n");
        for (String f : new String[] {"product", "qty"}) {
            xsd.append("<xsd:element name=\"").append(f).append("\" type=\"xsd:string\"/>\n");
        }
        for (String f : masterFields) {
            xsd.append("<xsd:element name=\"").append(f).append("\" type=\"xsd:string\"/>\n");
        }
        xsd.append("</xsd:schema>\n");
        StringBuilder view = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
                + " xmlns:my=\"http://schemas.microsoft.com/office/infopath/2003/myXSD/2026-12-19\""
                + " xmlns:xd=\"http://schemas.microsoft.com/office/infopath/2003\">\n"
                + "<xsl:output method=\"html\" indent=\"no\"/>\n<xsl:template match=\"my:myFields\">\n<html><body><div>\n");
        for (String f : masterFields) {
            view.append("<span class=\"xdTextBox\" xd:xctname=\"PlainText\" xd:binding=\"my:").append(f)
                    .append("\"><xsl:value-of select=\"my:").append(f).append("\"/></span>\n");
        }
        view.append("<table class=\"xdRepeatingTable\"><tbody xd:xctname=\"RepeatingTable\"><xsl:for-each select=\"my:items\"><tr>\n");
        for (String f : new String[] {"product", "qty"}) {
            view.append("<td><span class=\"xdTextBox\" xd:xctname=\"PlainText\" xd:binding=\"my:").append(f)
                    .append("\"><xsl:value-of select=\"my:").append(f).append("\"/></span></td>\n");
        }
        view.append("</tr></xsl:for-each></tbody></table>\n</div></body></html>\n</xsl:template>\n</xsl:stylesheet>\n");
        String manifest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xsf:xDocumentClass solutionFormatVersion=\"2.0.0.0\" xmlns:xsf=\"http://schemas.microsoft.com/office/infopath/2003/solutionDefinition\">\n"
                + "<xsf:package><xsf:files>\n"
                + "<xsf:file name=\"myschema.xsd\"><xsf:fileProperties><xsf:property name=\"rootElement\" type=\"string\" value=\"myFields\"/></xsf:fileProperties></xsf:file>\n"
                + "<xsf:file name=\"view1.xsl\"><xsf:fileProperties><xsf:property name=\"mode\" type=\"string\" value=\"1\"/></xsf:fileProperties></xsf:file>\n"
                + "</xsf:files></xsf:package>\n"
                + "<xsf:views default=\"view1\"><xsf:view name=\"view1\"><xsf:mainpane transform=\"view1.xsl\"/></xsf:view></xsf:views>\n"
                + "<xsf:fileNew><xsf:initialXmlDocument caption=\"form\" href=\"template.xml\"/></xsf:fileNew>\n"
                + "</xsf:xDocumentClass>\n";
        Map<String, String> files = new LinkedHashMap<String, String>();
        files.put("manifest.xsf", manifest);
        files.put("myschema.xsd", xsd.toString());
        files.put("view1.xsl", view.toString());
        files.put("template.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><my:myFields xmlns:my=\"http://schemas.microsoft.com/office/infopath/2003/myXSD/2026-12-19\"/>\n");
        return cabinet(files);
    }

    /** the files packed in a cabinet of one folder stored plain (as InfoPath's .xsn is a cabinet) */
    public static byte[] cabinet(Map<String, String> files) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        for (Map.Entry<String, String> file : files.entrySet()) {
            byte[] bytes = file.getValue().getBytes(StandardCharsets.UTF_8);
            byte[] name = (file.getKey() + "\0").getBytes(StandardCharsets.US_ASCII);
            ByteBuffer entry = ByteBuffer.allocate(16 + name.length).order(ByteOrder.LITTLE_ENDIAN);
            entry.putInt(bytes.length).putInt(data.size()).putShort((short) 0).putShort((short) 0x5B93)
                    .putShort((short) 0).putShort((short) 0x20).put(name);
            entries.write(entry.array(), 0, entry.capacity());
            data.write(bytes, 0, bytes.length);
        }
        byte[] all = data.toByteArray();
        int blocks = Math.max(1, (all.length + 32767) / 32768);
        int coffFiles = 36 + 8;
        int coffData = coffFiles + entries.size();
        ByteBuffer cab = ByteBuffer.allocate(coffData + blocks * 8 + all.length).order(ByteOrder.LITTLE_ENDIAN);
        cab.putInt(0x4643534D).putInt(0).putInt(cab.capacity()).putInt(0).putInt(coffFiles).putInt(0)
                .put((byte) 3).put((byte) 1).putShort((short) 1).putShort((short) files.size()).putShort((short) 0)
                .putShort((short) 0).putShort((short) 0);
        cab.putInt(coffData).putShort((short) blocks).putShort((short) 0);
        cab.put(entries.toByteArray());
        for (int i = 0; i < blocks; i++) {
            int len = Math.min(32768, all.length - i * 32768);
            cab.putInt(0).putShort((short) len).putShort((short) len).put(all, i * 32768, len);
        }
        return cab.array();
    }
}
