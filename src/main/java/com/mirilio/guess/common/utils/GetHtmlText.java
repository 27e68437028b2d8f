/*
 * Reads text from assets and the external storage root, converts it to and from Base64, and
 * reshapes records whose fields are split by "::" and whose records are split by "&". The asset
 * readers give an empty string, or null for bytes, when a file cannot be read, and the decode
 * methods pass what they read to Base64.decode. Output goes to the storage root: BaseEncode
 * replaces pdata.dat with Base64 text, while write appends to picNew.text. The split, compare and
 * dump methods feed these writers from assets, a folder listing or the picture database.
 */
package com.mirilio.guess.common.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.mirilio.guess.common.db.pic.PictureEntry;
import com.mirilio.guess.common.db.pic.PictureManageDB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.List;

public class GetHtmlText {
	private static final String DECODEDATA_PATH = "pdata.dat";
	public final static String NEW_DECODEDATA_PATH = "pdata2.dat";
	public final static String NEW_DECODEDATA_PATH_THREE = "pdata3.dat";

	private static final String DECODEDATA = "pic.text";
	private static final String DECODEDATA_NAME = "/pdata.dat";
	/** 
	 * 读取assets中的文件
	 * @param context
	 * @return
	 */
	public static byte[] ReadAssetsFile(Context context, String filePath) {
		InputStream instream;
		// Returns null when the asset cannot be opened; otherwise the buffer is sized by
		// available() and filled by a single read.
		byte[] bt = null;
		try {
			instream = context.getAssets().open(filePath);
			if (instream != null) {
				try {
					bt = new byte[instream.available()];
					instream.read(bt);
				} finally {
					instream.close();
				}
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return bt;
	}
	/** 
	 * 单步调试 读取加密文件 pdata.dat 
	 * @param context 
	 * @return
	 */
	public static String ReadHtmlFile(Context context) {
		// Missing assets and read errors give an empty string; each line gets a newline back, so a
		// file holding lines ab and cd comes back as ab, newline, cd, newline.
		String Result = "";
		try {
			InputStream instream = context.getAssets().open(DECODEDATA_PATH);
			if (instream != null) {
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";
				// 分行读取
				while ((line = buffreader.readLine()) != null) {
					Result += line + "\n";
				}
				instream.close();// 关闭输入流
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return Result;
	}
	
	/** 
	 * 传入文件名 读取加密文件  
	 * @param context 
	 * @return
	 */
	public static String ReadHtmlFile(Context context,String fileName) {
		String Result = "";
		try {
			InputStream instream = context.getAssets().open(fileName);
			if (instream != null) {
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";
				// 分行读取
				while ((line = buffreader.readLine()) != null) {
					Result += line + "\n";
				}
				instream.close();// 关闭输入流
			}
		} catch (FileNotFoundException e) {
			// Unlike the one-argument version, read failures are printed here.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Result;
	}
	
	/** 
	 * 读取源文件 并加密pic.text  
	 * @param context 
	 * @return
	 */
	public static String BaseEncodeForContent(Context context) {
		// Returns the plain pic.text content, not the encoded form; the encoded copy goes to
		// pdata.dat.
		String content = ReadHtmlFile(context, DECODEDATA);
		try {
			BaseEncode(content);
			LogUtil.e(null, "BaseEncodeForContent 成功");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}
	
	/** 
	 * 加密文件
	 * @param content 
	 * @throws IOException 
	 */
	private static void BaseEncode(String content) throws IOException{
		// Empty or null content writes nothing and leaves any existing pdata.dat as it is.
		if(!TextUtils.isEmpty(content))
		{
			// The DEFAULT flag wraps the output into lines; the bytes come from the platform
			// default charset.
			byte[] bt = Base64.encode(content.getBytes(), Base64.DEFAULT);
			File file = new File(Environment.getExternalStorageDirectory().getPath() +DECODEDATA_NAME);
			if (!file.exists()) 
			{
				file.createNewFile();
			}else {
				file.delete();
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			try {
				for (byte b : bt)
				{
					fos.write(b);
				}
				fos.flush();
			} finally {
				fos.close();
			}
		}
	}
	
	/** 
	 * 单步调试 读取加密文件 并解密
	 * @param context 
	 * @return
	 */
	public static String BaseDecodeForContent(Context context)
	{
		
		// Reads pdata.dat from assets; Base64.decode throws IllegalArgumentException on input it
		// cannot parse, and nothing here catches it.
		byte[] encoded = ReadHtmlFile(context).getBytes();
		byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
		//字节数组转成字符串
		String result = new String(decoded);
		
		LogUtil.e(null, "result=" + result);
		
		return result;
		
		
	}
	
	/** 
	 * 传入 读取加密文件 并解密 
	 * @param context 
	 * @return
	 */
	public static String BaseDecodeForContent(Context context,String fileName)
	{
		byte[] encoded = ReadHtmlFile(context,fileName).getBytes();
		byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
		//字节数组转成字符串
		String result = new String(decoded);
		LogUtil.e(null, "result=" + result);
		return result;
	}
	
	/**
	 * 读取
	 * @param f
	 * @return
	 */
	public static String readFromFile(File f) {
		// Lines are joined with no separator, unlike ReadHtmlFile, so lines ab and cd give abcd; a
		// missing file or a read error gives an empty string.
		if (f.exists()) {
			StringBuffer s = new StringBuffer();
			try {
				BufferedReader re = new BufferedReader(new FileReader(f));
				String c = re.readLine();
				while (c != null) {
					s.append(c);
					c = re.readLine();
				}
				re.close();
				return s.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	
	/** 
	 * 传入 读取加密文件 并解密 
	 * @param file 
	 * @return
	 */
	public static String BaseDecodeForSDContent(File file)
	{
		byte[] encoded = readFromFile(file).getBytes();
		byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
		//字节数组转成字符串
		String result = new String(decoded);
		LogUtil.e(null, "result=" + result);
		return result;
	}

	public static void writeDataToTextFile(Context context)
	{
		// A record needs exactly five fields, and one whose third field lacks hard but contains
		// five, four or three is dropped, so a::b::four_x::c::d goes while a::b::hard_four::c::d
		// stays.
		String content = GetHtmlText.BaseDecodeForContent(context,"pdata1.dat");
		String data[] = content.split("&");
		StringBuffer stringBuffer = new StringBuffer();
		int existCount = 0;
		
		for(int i = 0;i<data.length;i++)
		{
			String[] idiomInfo = data[i].split("::");
			
			if(idiomInfo.length != 5)
			{
				LogUtil.e(null, ""+idiomInfo[0]);
				continue;
			}
			else {
				if(!idiomInfo[2].contains("hard"))
				{
					if(idiomInfo[2].contains("five") || idiomInfo[2].contains("four") || idiomInfo[2].contains("three"))
					{
						continue;
					}
				}
				// Every kept record ends with a newline and later ones start with &, giving r1,
				// newline, &r2, newline.
				if(stringBuffer.length() != 0)
				{
					stringBuffer.append("&");
				}
				
				stringBuffer.append(idiomInfo[0]).append("::");
				stringBuffer.append(idiomInfo[1]).append("::");
				stringBuffer.append(idiomInfo[2]).append("::");
				// Only counts records whose third field names a file with suffix _temp at the
				// storage root; missing ones are logged, and the record is written either way.
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ idiomInfo[2] + "_temp");
				if (!file.exists()) {
					LogUtil.e(null, idiomInfo[0] + "==" + idiomInfo[2]);
				}else{
					existCount +=1;
				}
				stringBuffer.append(idiomInfo[3]).append("::");
				stringBuffer.append(idiomInfo[4]);
				
				stringBuffer.append("\n");
			}
		}
		LogUtil.e("", "存在条数="+existCount);
		write(stringBuffer.toString());
	}
	
	public static void splitInfo(Context context)
	{
		String content = GetHtmlText.ReadHtmlFile(context,"pic.text");
		// Every piece between level markers must have at least five fields; fields 0, 3 and 4 are
		// kept, pieces are joined with &, and the Base64 text replaces pdata.dat.
		String temp[] = content.split("level");
		StringBuffer stringBuffer = new StringBuffer();
		for(int i = 0;i<temp.length;i++)
		{
			String[] data = temp[i].split("::");
			stringBuffer.append(data[0]).append("::").append(data[3]).append("::").append(data[4]);
			if(i!=temp.length-1)
			{
				stringBuffer.append("&");
			}
		}
		LogUtil.e(null, ""+stringBuffer.toString());
		try {
			BaseEncode(stringBuffer.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 把文件名去掉后缀 对比生成好的文件和最新  text的差异 查看B级图片到底缺部缺失
	 * @param context
	 */
	public static void compareFileName(Context context)
	{
		String content = GetHtmlText.ReadHtmlFile(context,"pic.text");

		String temp[] = content.split("level");
		String[] data;
		String songName;
		String fileName;

		String filePath = Environment.getExternalStorageDirectory().getPath()+ "/aac_B";
		File file = new File(filePath);

		File[] files = file.listFiles();

		// The name check runs only when the aac_B folder holds exactly as many entries as pic.text
		// has pieces; each piece's first field plus .aac must match a file name exactly.
		if(files != null && files.length == temp.length)
		{
			for(int i=0;i<temp.length;i++)
			{
				data = temp[i].split("::");
				songName = data[0];

				boolean isOk = false;
				for(int j = 0;j<files.length;j++)
				{
					fileName = files[j].getName();
					if(fileName.equals(songName+".aac"))
					{
						isOk = true;
						break;
					}
				}
				if(!isOk)
				{
					LogUtil.e(null, "不存在");
				}
			}
		}
		
	}
	
	/**
	 * 调试
	 * @param msg
	 */
	private static void write(String msg) {
		// Appends rather than overwrites, so repeated runs build up in picNew.text; println ends
		// each call with a newline, and any exception is dropped.
		try {
			File sdRoot = Environment.getExternalStorageDirectory();
			if (sdRoot != null) {
				File logFile = new File(sdRoot, "picNew.text");
				logFile.createNewFile();
				PrintStream logStream = new PrintStream(new FileOutputStream(logFile, true), true);
				logStream.print(msg);
				logStream.println();
				logStream.close();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 从数据库提取所有未通过的数据
	 */
	public static void getDbData(Context context)
	{
		
		PictureManageDB pictureManageDB = new PictureManageDB(context);
		List<PictureEntry> list =  pictureManageDB.getAllUnpassPicture();
		writeInfoToText(list);
	}
	
	public static void writeInfoToText(List<PictureEntry> list)
	{
		
		// Null or empty input writes nothing.
		if(null == list || list.size()<=0)
		{
			return;
		}
		StringBuffer stringBuffer = new StringBuffer();
		PictureEntry pictureEntry = null;
		for(int i = 0;i<list.size();i++)
		{
			pictureEntry = list.get(i);
			String isPass;
			String pictureAnswer;
			String pictureDesc;
			String picturePath;
			String pictureType;
			// The last field takes col_isPass, defaulting to "false". The fourth field is always
			// PICTURE_TYPE. For example, a row with no description gives "answer::AAA::path::1::false".
			isPass = TextUtils.isEmpty(pictureEntry.col_isPass)?"false":pictureEntry.col_isPass;
			// The answer gets no default; a null answer is written as the text null.
			pictureAnswer = pictureEntry.col_pictureAnswer;
			pictureDesc = TextUtils.isEmpty(pictureEntry.col_pictureDesc)?"AAA":pictureEntry.col_pictureDesc;
			picturePath = TextUtils.isEmpty(pictureEntry.col_picturePath)?"":pictureEntry.col_picturePath;
			pictureType = PictureManageDB.PICTURE_TYPE;

			stringBuffer.append(pictureAnswer).append("::");
			stringBuffer.append(pictureDesc).append("::");
			stringBuffer.append(picturePath).append("::");
			stringBuffer.append(pictureType).append("::");
			stringBuffer.append(isPass);
			// Entries are separated by a newline then &, with nothing after the last, so two
			// entries give first, newline, &second.
			if(i!=list.size()-1)
			{
				stringBuffer.append("\n");
				stringBuffer.append("&");
			}
			
		}
		
		write(stringBuffer.toString());
		LogUtil.e(null, "获取数据库所有数据 以文本形式存入文件 成功");
	}
	
	
	
}
