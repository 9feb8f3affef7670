package com.rentedex.ctp.common.excel;

import com.rentedex.ctp.common.file.model.CtpAbstractFile;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.CellType;

/**
 * Writes data out as CSV or Excel and reads uploaded Excel files back as nested lists of cell
 * strings.
 */
public interface FileToExcelManager {

    /**
     * The POI code of the string cell type as a decimal string, "1"; it is evaluated once, when
     * the interface is initialised.
     */
    String CELLTYPESTRING = CellType.STRING.getCode()+"";

    /**
     * 将dataRecord保存为csv文件并下载
     * @param fileName 导出文件的名称
     * @param dataRecord 导出的内容
     */
    void saveAsCSV(HttpServletResponse response, String fileName, DataRecord dataRecord);
    /**
     * 以excel的格式保存文件到服务器
     * @param filePath
     * @param fileName
     * @param titleContent
     */
    void saveExcelInBase(String filePath, String fileName, DataRecord titleContent);


	/**
     * 导出excel
     */
    void save(HttpServletResponse response, String fileName, DataRecord... dataRecords)throws Exception;

    /**
     * Returns the header row of the file as a list of cell strings.
     */
    List<String> readExcelTitleList(CtpAbstractFile attachmentFile)throws Exception;
    /**
     * 导入excel，只读第一个sheet
     * @param file
     * @throws Exception
     */
    List<List<String>> readExcel(CtpAbstractFile file)throws Exception;
    /**
     * 解析excel数据
     * @param file
     * @param sheetName
     * @throws Exception
     */
    List<List<String>> readExcel(CtpAbstractFile file, String sheetName)throws Exception;
    /**
     * 导入excel，读取所有sheet
     * @param file
     * @throws Exception
     */
    List<List<List<String>>> readExcelBySheets(CtpAbstractFile file)throws Exception;
    /**
     * 导入excel
     * @param file
     * @param sheetIndex 传入的sheet索引
     * @throws Exception
     */
    List<List<List<String>>> readExcelBySheets(CtpAbstractFile file, int...sheetIndex) throws Exception;
    /**
     * 解析excel数据
     * @param file
     * @param sheetName
     * @throws Exception
     */
    List<List<String>> readExcelBySheets(CtpAbstractFile file, String sheetName)throws Exception;
    /**
     * 对应excel模板导入数据，带有下拉框的表头不会读到数据中，excel表头必须由0开始，返回sheet中的所有数据
     * @param file
     * @param key
     * @param sheetIndex
     * @throws Exception
     */
    List<Object> readExcelAllContentBySheets(CtpAbstractFile file,String key, int... sheetIndex)throws Exception;
}
