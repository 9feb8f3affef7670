/*
 * Static helpers that read a class-path resource as text with optional UTF-8 BOM skipping and
 * parse it line by line into Properties, splitting at the first "=". Other helpers compare strings
 * and point a pooled database connection at a given database. readResourceProperties_UTF8 chains
 * readResourceText_UTF8, loadToProperties, splitNameValue and splitValue, and failures along that
 * chain come back as null rather than as exceptions.
 */
package com.rentedex.ctp.multiapp.host;

import com.rentedex.v3x.dbpool.source.ProxyConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class MultiAppUtils 
{
	private static final String C_sCharSet_UTF8 = "UTF-8";
	public static final int C_iBuffer = 8192;
	public static final int C_iZero = 0;
	public static final int C_iError = -1;
	//-------------------------------------------------------- 
	// Properties{NameValue=Value}
	public static String readResourceText_UTF8(String aResourceName, ClassLoader aClassLoader)
	{
		return readResourceText(aResourceName, C_sCharSet_UTF8, true, aClassLoader);
	}
	
	/**
	 * Returns null when the line has no "=", which is how loadToProperties skips such lines.
	 */
	public static final RTValue<String, String> splitNameValue(String aSource)
	{			
		RTValue<String, String> result = new RTValue<String, String>();
		if( !splitValue(aSource, "=", result) )
		{
			return null;			
		}
		return result;
	}
	
	/**
	 * Splits at the first occurrence of the tag, without trimming: "a = b=c" gives "a " and "
	 * b=c". For null input or no match it returns false and leaves aResult untouched.
	 */
	public static final boolean splitValue(String aSource, String aTag, RTValue<String, String> aResult)
	{
		boolean result = false;
		if( aSource == null )
		{
			return false;
		}
		if( aTag == null )
		{
			return false;
		}
		int fIndex = aSource.indexOf(aTag);
		result = (fIndex>=0);
		if( !result )
		{
			return false;
		}				
		aResult.Value1 = aSource.substring(0, fIndex);
		aResult.Value2 = aSource.substring(fIndex+aTag.length(), aSource.length());
		return true;		
	}
	
	/**
	 * Reads until readLine returns null; each line with an "=" is stored, and a later duplicate
	 * key replaces the earlier value.
	 */
	public static void loadToProperties(StringReader aReader, Properties aProperties) throws IOException
	{		
		BufferedReader bf = new BufferedReader(aReader);
		String ftemp;
		do
		{
			ftemp = bf.readLine();
			if( ftemp != null )
			{
				RTValue<String, String> fNameValue = splitNameValue(ftemp);
				if( fNameValue != null )
				{
					aProperties.put(fNameValue.Value1, fNameValue.Value2);
				}
			}
		}while( ftemp != null );
		
	}
	
	public static Properties readResourceProperties_UTF8(String aResourceName, ClassLoader aClassLoader)
	{
		String fText = readResourceText_UTF8(aResourceName, aClassLoader);
		if( fText == null )
		{
			return null;
		}
		StringReader fReader = new StringReader(fText);
		Properties fResult = new Properties();
		try
		{
			loadToProperties(fReader, fResult);
			return fResult;
		}
		catch(IOException ex)
		{
			return null;
		}
	}
	//--------------------------------------------------------
	
	public static String readResourceText(String aResourceName, String aCharSet, boolean aBOM_SkipUTF8, ClassLoader aClassLoader)
	{
		// A missing resource gives null; an unknown charset or a read error also gives null
		// through the catch below.
		InputStream fin = aClassLoader.getResourceAsStream(aResourceName);
		if( fin == null )
		{
			return null;
		}
		try
		{
			InputStreamReader freader = new InputStreamReader(fin, aCharSet);
			char[] fBuffer;
			StringBuilder result = new StringBuilder();
			boolean aReadBOM = aBOM_SkipUTF8;
			try
			{
				fBuffer = new char[C_iBuffer];
				int flen;
				do
				{
					flen = freader.read(fBuffer);
					if( flen > 0 )
					{						
						// The BOM check applies only while result is still empty, so a leading
						// U+FEFF is dropped from the first chunk and kept out of the first
						// property name.
						if( aReadBOM && result.length() == C_iZero && fBuffer[0] == '\uFEFF' )
						{							
							result.append(fBuffer, 1, flen - 1); // 跳过 BOM
						}
						else
						{
							result.append(fBuffer, 0, flen);
						}
					}
				}while(flen >= 0);
			}
			finally
			{
				freader.close();
			}
			return result.toString();
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Example: "42" gives 42, while "4x", "" or null give aDefault.
	 */
	public static final int str2intdef(String aStr, int aDefault)
	{
		if( aStr == null )
		{
			return aDefault;
		}
		try
		{
			return Integer.parseInt(aStr);
		}
		catch(Exception ex)
		{
			return aDefault;
		}		
	}
	/**
	 * Null-safe equality in which two nulls count as equal.
	 */
	public static final boolean sameString(String aS1, String aS2)
	{
		if( aS1 == null && aS2==null )
		{
			return true;
		}
		else if( aS1 == null || aS2 == null)
		{
			return false;
		}
		else
		{
			return aS1.equals(aS2);
		}
	}
	/**
	 * Blank means null, empty or whitespace only, since the trimmed text is compared with the
	 * empty string.
	 */
	public static boolean isBlank(String aStr)
	{
		if( aStr == null )
		{
			return true;
		}
		if( aStr.trim().equalsIgnoreCase(C_sBlank) )
		{
			return true;
		}
		return false;
	}
	/**
	 * A connection last pointed at another database is always switched with "use". Otherwise it is
	 * re-run only when more than C_lTimeOut_TestDB has passed since its stored last get time.
	 * Example: same name and 90 minutes elapsed gives 5,400,000 > 3,600,000, so it resets; after
	 * 10 minutes it doesn't.
	 */
	public static final Connection resetProxyCon(String aDBName, ProxyConnection aCon) throws SQLException
	{
		boolean fReset = true;
		if( sameString(aDBName, aCon.getDbName()) )
		{
			fReset = (System.currentTimeMillis() - aCon.getLastGetTime()) > C_lTimeOut_TestDB;
		}
		if( fReset )
		{
			resetConDB(aDBName, aCon);							
		}
		return aCon;		
	}	
	/**
	 * The name and time are recorded only after the statement succeeds, so a failed switch leaves
	 * them unchanged and the next call tries again; the statement is closed either way.
	 */
	private static final void resetConDB(String aDBName, ProxyConnection aCon) throws SQLException
	{
		String fSQL = "use " + aDBName;
		Statement st = null;
		try
		{
			st = aCon.createStatement();
			st.execute(fSQL);
			aCon.setDbName(aDBName);
			aCon.setLastGetTime(System.currentTimeMillis());
		}
		finally
		{
			if( st != null )
			{
				st.close();
			}
		}				
	}

	public static final String C_sBlank = "";
	public static final long C_lTimeOut_TestDB = 1000L * 60L * 60L ; //测试数据库间隔 ms 1小时
}
