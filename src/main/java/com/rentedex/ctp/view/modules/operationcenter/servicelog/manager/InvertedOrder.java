/*
 * Sorts log files named like "name.log.yyyy-MM-dd.N.log": the newer date comes first, and on the
 * same date the files rise by sequence number N. Matching names sort after non-matching ones, two
 * non-matching names compare equal, and a date that fails to parse also yields 0.
 */
package com.rentedex.ctp.view.modules.operationcenter.servicelog.manager;

import com.rentedex.ctp.util.DateUtil;

import java.io.File;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日志文件按照时间倒排序
 */
class InvertedOrder implements Comparator<File>{
	
	private static String LogfilePatternString = "\\w+\\.log\\.(\\d\\d\\d\\d-\\d\\d-\\d\\d)\\.(\\d+)\\.log";
	private static Pattern LogFilePattern = Pattern.compile(LogfilePatternString);

	@Override
	public int compare(File f1, File f2) {
		Matcher m1 = LogFilePattern.matcher(f1.getName());
		Matcher m2 = LogFilePattern.matcher(f2.getName());
		boolean m1res = m1.matches();
		boolean m2res = m2.matches();
		if(m1res && m2res){
			String date1 = m1.group(1);
			String number1 = m1.group(2);
			
			String date2 = m2.group(1);
			String number2 = m2.group(2);
			
			if(date1.equals(date2)){
				int n1 = Integer.parseInt(number1);
				int n2 = Integer.parseInt(number2);
				return Integer.compare(n1, n2);
			}else{
				try {
					Date d1 = DateUtil.parse(date1, "yyyy-MM-dd");
					Date d2 = DateUtil.parse(date2, "yyyy-MM-dd");
					
					// Different dates never compare equal here: the earlier date ranks after the
					// later one.
					return d1.before(d2)?(1):(-1);
				} catch (ParseException e) {
					return 0;
				}
			}
		}else if(m1res){
			return 1;
		}else if(m2res){
			return -1;
		}else{
			return 0;
		}
	}
	
}
