package com.rentedex.ctp.report;

import static com.rentedex.ctp.rest.RestProgram.call;
import static com.rentedex.ctp.rest.RestProgram.get;
import static com.rentedex.ctp.rest.RestProgram.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.report.engine.dao.ReportDesignDao;
import com.rentedex.ctp.report.engine.dao.ReportTplDao;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.po.ReportTpl;
import com.rentedex.ctp.rest.RestProgram;

/** The report engine as the REST user and the chart pages reach it: both sets of report resources, templates, chart export. */
public class ReportEngineRestTest {

    @BeforeClass
    public static void start() throws Exception {
        RestProgram.start();
    }

    private static ReportDesign design(String title, long creator) {
        ReportDesign design = new ReportDesign();
        design.setIdIfNew();
        design.setTitle(title);
        design.setDesignType("QUERY");
        design.setCategory("cap4biz");
        design.setCreateMember(creator);
        design.setCreateTime(new Date());
        design.setDeleteFlag(0);
        design.setReportInfo("{\"displayFields\":[],\"tables\":[],\"fieldInfos\":[]}");
        RunningProgram.<ReportDesignDao>bean("reportDesignDao").saveReportDesign(design);
        return design;
    }

    @Test
    public void theEngineResourcesAndTheReportServerTemplatesAnswerUnderReport() throws Exception {
        ReportDesign mine = design("Stock by store", Long.parseLong(RestProgram.memberId));
        assertTrue(ok(get("/report/" + mine.getId())).contains("Stock by store"));
        // a design of another, not granted to the member
        String refused = ok(get("/report/" + design("Payroll", -1L).getId()));
        assertTrue(refused, refused.replaceAll("\\s", "").contains("\"code\":1"));
        assertTrue(ok(call("POST", "/report/reportShow/1", "{}")).contains("templateReports"));
    }

    @Test
    public void everyStoredTemplateOfATypeIsFound() {
        ReportTplDao dao = RunningProgram.bean("reportTplDao");
        String type = "t" + System.nanoTime();
        Set<Long> saved = new HashSet<Long>();
        for (int i = 0; i < 2; i++) {
            ReportTpl tpl = new ReportTpl();
            tpl.setIdIfNew();
            tpl.setName("tpl" + i);
            tpl.setType(type);
            tpl.setPlatform("pc");
            tpl.setCreateDate(new Date());
            tpl.setUpdateDate(new Date(System.currentTimeMillis() + i * 1000L));
            dao.save(tpl);
            saved.add(tpl.getId());
        }
        Set<Long> found = new HashSet<Long>();
        try {
            List<ReportTpl> tpls = dao.find(Collections.<String, Object> singletonMap("type", type));
            for (ReportTpl tpl : tpls) {
                found.add(tpl.getId());
            }
        } finally {
            // rows without template files: the template list (reportTplManager.findTpl) could not show them
            for (Long id : saved) {
                dao.delate(id);
            }
        }
        assertEquals(saved, found);
    }

    @Test
    public void aChartPictureIsExportedIntoAWorkbook() throws Exception {
        RunningProgram.asAdmin();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        MockHttpServletResponse response = RunningProgram.call(RunningProgram.request("POST", "/chart.do", "method", "exportToExcel",
                "_json_params", "{\"title\":\"Turnover\",\"base64\":\"data:image/png;base64," + Base64.encodeBase64String(png.toByteArray()) + "\"}"));
        assertTrue(response.getHeader("Content-disposition"), response.getHeader("Content-disposition").contains("Turnover"));
        HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()));
        assertEquals(1, book.getAllPictures().size());
    }

    /** a wide picture (400 x 300) stays wide in the workbook: its far corner is at column 400/50, row 300/20 */
    @Test
    public void aWideChartPictureStaysWideInTheWorkbook() throws Exception {
        RunningProgram.asAdmin();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        MockHttpServletResponse response = RunningProgram.call(RunningProgram.request("POST", "/chart.do", "method", "exportToExcel",
                "_json_params", "{\"title\":\"Turnover\",\"base64\":\"data:image/png;base64," + Base64.encodeBase64String(png.toByteArray()) + "\"}"));
        HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()));
        HSSFClientAnchor anchor = (HSSFClientAnchor) book.getSheetAt(0).getDrawingPatriarch().getChildren().get(0).getAnchor();
        assertEquals("column 8, row 15", "column " + anchor.getCol2() + ", row " + anchor.getRow2());
    }
}
