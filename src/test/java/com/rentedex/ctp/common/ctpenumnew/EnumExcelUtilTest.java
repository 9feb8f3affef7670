package com.rentedex.ctp.common.ctpenumnew;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.rentedex.ctp.common.excel.FileToExcelManagerImpl;
import com.rentedex.ctp.common.file.model.CtpLocalFile;

/**
 * The enum export template goes through the Excel writer and reads back as the import sees it.
 */
public class EnumExcelUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void exportedTemplateReadsBackWithTitleHeaderAndNumbers() throws Exception {
		FileToExcelManagerImpl excel = new FileToExcelManagerImpl();
		// the rows of the enum export: category and its sort, enum and its sort, item, its value and its sort
		List<String> columns = Arrays.asList("category", "sort", "enum", "sort", "item", "value", "sort");
		excel.saveExcelInBase(tmp.getRoot().getAbsolutePath(), "enums.xlsx", EnumExcelUtil.exportEnumForExcelTemplate("Levels",
				columns, Arrays.asList(Arrays.asList("c", "1", "e", "2", "high", "2", "10"), Arrays.asList("c", "1", "e", "2", "low, \"x\"", "1.5", "abc"))));

		List<List<String>> rows = excel.readExcel(new CtpLocalFile(new File(tmp.getRoot(), "enums.xlsx").getAbsolutePath()));
		assertEquals(Arrays.asList("Levels"), rows.get(0));
		assertEquals(columns, rows.get(1));
		assertEquals(Arrays.asList("c", "1", "e", "2", "high", "2", "10"), rows.get(2));
		assertEquals(Arrays.asList("c", "1", "e", "2", "low, \"x\"", "1.5", "abc"), rows.get(3));
		assertEquals(4, rows.size());
	}
}
