/*
 * Static helpers for an Android app: crash handling and call-trace formatting, URL query and JSON
 * conversion, version comparison, ZIP packing, file copying and writing, a reversible digit
 * masking of integer ids, and IP string conversions. The methods share no state and can be called
 * in any order. Most of them swallow or print their exceptions and hand back a fallback value, so
 * callers get an empty string, null, false, -1 or a partly written file instead of an exception;
 * the ZIP-compress pair is the exception and throws.
 */
package com.vallevio.android.eshangwang.util;

import android.content.Context;

import com.vallevio.android.eshangwang.helper.ExceptionHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	/**
	 * 设置线程异常捕获管理类
	 * 
	 */
	public static void setThreadHandler(Context ctx){
		// Installs the handler process-wide, so uncaught exceptions on every thread without their
		// own handler reach it.
		Thread.UncaughtExceptionHandler handler=new ExceptionHandler(ctx);
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}
	
	/**
	 * 获取异常调用流
	 * 
	 */
	public static String getCallTrace(Context ctx, Throwable ex){
		List<StackTraceElement> stackList=new ArrayList<StackTraceElement>();;
		String callTraceString="";
		StackTraceElement[] stElement=ex.getStackTrace();
		for (StackTraceElement stackTraceElement : stElement) {
			// Keeps only frames whose class lies under the app's package name, dropping platform
			// and library frames.
			if(stackTraceElement.getClassName().trim().startsWith(ctx.getPackageName())){
				stackList.add(stackTraceElement);
			}
		}
		
		int listSize=stackList.size();
		for (int i=0; i<listSize; i++) {
			StackTraceElement ste=stackList.get(i);
			// Frames keep stack order, innermost call first, joined by " <-- ", e.g. "a.B.run(12)
			// <-- a.C.start(40)"; the result is "" when no frame matches.
			callTraceString=callTraceString+ste.getClassName()+"."+ste.getMethodName()+"("+ste.getLineNumber()+")";
			if(i+1!=listSize){
				callTraceString=callTraceString+" <-- ";
			}			
		}
		
		return callTraceString;
	}
	
	/**
	 * 将大数据量写入文件
	 * 
	 * @param	String		fileName
	 * @param	String		content
	 *
	 */
	public static void write2File(String fileName, String content){
		BufferedWriter bw=null;

		File file=new File(fileName);
		File dir=new File(file.getParent());
		// Creates missing parent folders first, because FileWriter cannot create them.
		if(!dir.exists()){
			dir.mkdirs();
		}

		try {
			// FileWriter truncates an existing file, so earlier content is replaced. Any failure
			// is ignored and leaves the file missing or partly written.
			file.createNewFile();
			bw= new BufferedWriter(new FileWriter(file));
			bw.write(content);
		} catch (Exception e){
		} finally{
			if(bw!=null){
				try {
					bw.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * 将Map组装成url链接地址的查询参数
	 * 
	 * @param	Map<String, Object>	params
	 * @return	String
	 *
	 */
	public static String map2UrlString(Map<String, ? extends Object> paramsMap, boolean... isUrlEncode){
		String paramString="";
		
		Set<String> keys=paramsMap.keySet();
		Iterator<String> it=keys.iterator();
		while (it.hasNext()){
			String key=it.next();
			Object value=paramsMap.get(key);
			// Null values and values whose text is empty are left out entirely.
			if(value==null || "".equals(value.toString())){
				continue;
			}
			
			try {
				// Values are UTF-8 encoded only when the first optional flag is true; keys are
				// never encoded. Each pair is followed by "&", so the result ends in "&" and is ""
				// for an empty map.
				if(isUrlEncode.length>0 && isUrlEncode[0]){
					paramString+=key+"="+URLEncoder.encode(value.toString(), "UTF-8")+"&";
				}else{
					paramString+=key+"="+value.toString()+"&";
				}
			} catch (UnsupportedEncodingException e) {
			}
			
		}
		
		return paramString;
	}
	
	/**
	 * 将url链接的查询参数装换为Map
	 * 
	 * @param	String	queryString
	 * @return	Map<String, String>
	 *
	 */
	public static Map<String, String> query2ParamsMap(String queryString){
		Map<String, String> paramsMap=new HashMap<String, String>();
		// Null or empty input returns null rather than an empty map.
		if(queryString==null || "".equals(queryString)){
			return null;
		}
		
		String params[]=queryString.split("&");
		for (String param : params) {
			//获取key
			String key=param.indexOf("=")<0 ? param : param.substring(0, param.indexOf("="));
			
			//获取value
			String value=param.indexOf("=")<0 ? "" : param.substring(param.indexOf("=")+1,param.length());
			
			try {
				paramsMap.put(key, URLDecoder.decode(value,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return paramsMap;
	}
	
	/** 
	 * 判断是否是新版本
	 * 1.1.0 [新版本]>[旧版本]
	 * 
	 * **/
	public static boolean hasNewVersion(String oldVersion,String newVer){
		try{
			String[] oldArr=oldVersion.split("[.]");
			String[] newArr=newVer.split("[.]");
			
			List<String> oldList=new ArrayList<String>();
			List<String> newList=new ArrayList<String>();
			Collections.addAll(oldList, oldArr);
			Collections.addAll(newList, newArr);
			
			// The shorter version is padded with "0" parts so both lists have the same length;
			// "1.2" and "1.2.0" therefore compare equal and give false.
			int loop=0;
			if(oldArr.length>newArr.length){
				loop=oldArr.length;
				int temp=oldArr.length-newArr.length;
				for(int i=0;i<temp;i++){
					newList.add("0");
				}
			}else if(oldArr.length<newArr.length){
				loop=newArr.length;
				int temp=newArr.length-oldArr.length;
				for(int i=0;i<temp;i++){
					oldList.add("0");
				}
			}else{
				loop=newArr.length;
			}
			
			// Parts are compared from left to right and the first difference decides, e.g. old
			// "1.2.3" against new "1.3" (padded to "1.3.0") is true at the second part.
			for(int i=0;i<loop;i++){
		        int oldI=Integer.parseInt(oldList.get(i));
		        int newI=Integer.parseInt(newList.get(i));
		        if(newI>oldI){
		        	return true;
		        }else if(newI<oldI){
		        	return false;
		        }
		    }
		    
		    return false;
		}catch(Exception e){
			// Any part that is not a number, or a null argument, gives false instead of an
			// exception.
			return false;
		}
	}
	
	/**
	 * version1>version2	return 1
	 * version1<version2	return -1
	 * version1==version2	return 0
	 * 
	 * **/
	public static int compVersion(String version1, String version2) {
		String[] array1=version1.split("[\\.]");//注意此处为正则匹配，不能用"."；
		String[] array2=version2.split("[\\.]");
		
		int minLength;
		// Only the common prefix is compared part by part; Integer.valueOf throws
		// NumberFormatException for a part that is not a number.
		if(array1.length>array2.length){
			minLength=array2.length;
		}else{
			minLength=array1.length;
		}
		
		int diff=0,i=0;
		while(i<minLength){
		    int v1temp=Integer.valueOf(array1[i]);
		    int v2temp=Integer.valueOf(array2[i]);
		    if(v1temp > v2temp){
		    	diff=1;
		    	return diff;
		    }else if(v1temp < v2temp){
		    	diff=-1;
		    	return diff;
		    }
		    
		    // When the whole common prefix is equal, the version with more parts counts as
		    // greater, e.g. compVersion("1.2", "1.2.1") is -1 and compVersion("1.2.0", "1.2") is
		    // 1.
		    if(i+1==minLength){
		    	if(array1.length>array2.length){
		    		diff=1;
		    	}else if(array1.length<array2.length){
		    		diff=-1;
		    	}else{
		    		diff=0;
		    	}
		    	return diff;
		    }
			i++;
		}
		return diff;
	}
	
	/**
	 * 判断DNS是否下发
	 * 
	 * @return	Boolean
	 * 
	 */
	public static boolean isDNSReady(){
		List<String> ret_data=SysCmd.exec4Android("getprop");
		for (String str : ret_data) {
			if(str.contains("dhcp") && str.contains("dns")){
				String[] arr=str.split(":");
				String ip=arr[1].replace("[", "").replace("]", "").trim();
				if(!"".equals(ip) && !"0.0.0.0".equals(ip)){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 获取JSON对象的数据
	 * 
	 * @param 	String		jsonStr
	 * @return 	HashMap<String, String>
	 * 
	 */
	public static HashMap<String, String> json2Map(String jsonStr) {
		HashMap<String, String> map=new HashMap<String, String>();
		try {
			JSONObject jsonObej=new JSONObject(jsonStr);
			Iterator<?> it=jsonObej.keys();
			while(it.hasNext()){
				String k=(String) it.next();
				// getString turns every value into text, so nested objects and numbers arrive as
				// their string form.
				map.put(k, jsonObej.getString(k));
			}
        } catch (JSONException e) {
        	// On a parse error the entries read so far are returned, an empty map if the text was
        	// not valid JSON at all.
        	return map;
        }
		
        return map;
	}
	
	/**
	 * ZIP格式文件压缩
	 * 
	 * @param	String		sourcePath	源文件地址
	 * @param	String		destPath	目标文件地址
	 * @param	Boolean		isDeleteOld	是否删除源文件
	 * 
	 */
	public static void zipFile(String sourcePath, String destPath, boolean isDeleteOld){
		File souFile=new File(sourcePath);
		ZipOutputStream zos = null;
		InputStream is = null;
		try {
			//得到待压缩的文件,  
			//生成的压缩文件  
			zos = new ZipOutputStream(new FileOutputStream(new File(destPath)));  
			// Level 9 gives the strongest compression; the archive holds one entry named after the
			// source file.
			zos.setLevel(9);//默认值:-1 (0~9,9压缩效果最好)
			//压缩  
			ZipEntry ze = new ZipEntry(souFile.getName());  
			zos.putNextEntry(ze);  
			byte[] buffer = new byte[1024];
			is = new FileInputStream(souFile);  
			
			// 将二进制流读入缓冲区
			int len = 0;
			while((len = is.read(buffer)) != -1){
				zos.write(buffer, 0, len);
			}
			
			is.close();  
			zos.finish();
			
			// The source is deleted only after the whole copy and finish have succeeded, since any
			// earlier exception skips this step.
			if(isDeleteOld){
				//删除原始文件
				souFile.delete();
			}
			
		} catch (Exception e) {
        }finally{
        	// Closes both streams again even on failure; closing an already closed stream does
        	// nothing.
        	try {
        		if(is!=null){
        			is.close();
        		}
        		if(zos!=null){
        			zos.close();
        		}
			} catch (IOException e) {
			}
        }
	}
	
	/** 
     * 压缩指定文件或文件夹中的内容 
     * @param inputFileName 输入文件路径名称 (输入文件可以是文件或文件夹)
     * @param zipFileName 输出的zip压缩文件路径名称
     * @throws Exception
     */ 
    public static void zipCompress(String inputFileName, String zipFileName) throws Exception { 
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName)); 
        out.setLevel(9);
        File file=new File(inputFileName);
        // The top entry is named after the input's own name, so the archive unpacks into a folder
        // or file of that name.
        zipCompress(out, file, file.getName()); 
        out.close(); 
    } 
  
    /** 
     * 压缩指定文件或文件夹中的内容 
     * @param out ZipOutputStream输出流
     * @param f File 文件
     * @param base 文件名简称
     * @throws Exception
     */ 
    public static void zipCompress(ZipOutputStream out, File f, String base) throws Exception { 
        if(f.isDirectory()){ 
            File[] fl = f.listFiles(); 
            // A "base/" entry is written only for a non-empty directory; empty directories leave
            // no trace in the archive.
            if(fl.length != 0){ 
                out.putNextEntry(new ZipEntry(base + "/"));//创建zip压缩进入点base 
            } 
            for (int i = 0; i < fl.length; i++) { 
            	// Children named "apps" or "images", in any letter case, are skipped at every
            	// depth together with all their contents.
            	if(fl[i].getName().equalsIgnoreCase("apps")){
            		continue;
            	}
            	if(fl[i].getName().equalsIgnoreCase("images")){
            		continue;
            	}
                // Entry names are built from the parent's entry name, giving paths such as
                // "root/sub/file.txt".
                zipCompress(out, fl[i], base + "/" + fl[i].getName());//进入目录迭代 
            } 
        }else{ 
            out.putNextEntry(new ZipEntry(base));//创建zip压缩进入点base 
            FileInputStream in = new FileInputStream(f); 
            byte[] buf = new byte[20480];
            int len; 
            while(( len = in.read(buf)) != -1){ 
                out.write(buf, 0, len); 
            } 
            in.close(); 
        } 
    } 
	
	/**
	 * 根据 流量单位 获得相应的流量点数
	 * 
	 */
	public static int getBeanNumByPercent(int traffic, int unitMuch, double rate, int way){
		// unitMuch/rate is double division, so for traffic 150, unitMuch 100, rate 1.0 the
		// quotient is 1.5: way 0 rounds down to 1, any other way rounds up to 2.
		if(way==0){//0：舍去法，直接抹去小数点
			return (int)Math.floor(traffic/(unitMuch/rate));
		}
		return (int)Math.ceil(traffic/(unitMuch/rate));
	}//end method getBeanNumByPercent()
	
	/**
	 * 方法描述:在一个数据集合中(list)获取指定个数的数据项目
	 * 
	 * @param collAllItem 数据集合
	 * @param extractNum 需要获取的个数
	 * @return
	 * 
	 */
	public static List randomItem(List collAllItem,int extractNum){
		// When the list is no longer than extractNum the same list object is returned, not a copy.
		if (collAllItem.size() > extractNum) { //随机取出不重复的数据项
			Random random=new Random();
			List collCurItem=new ArrayList();
			for (int i = 0; i < extractNum; i++) {
				Object obj=collAllItem.get(random.nextInt(collAllItem.size()));
				// A pick already chosen (by equals) is rejected and the loop slot is retried, so
				// the result holds extractNum distinct items in random order.
				if(!collCurItem.contains(obj)){
					collCurItem.add(obj);
				}else{
					i--;
				}
			}
			return collCurItem;
		} else {
			return collAllItem;
		}
	}
	
	/**
	 * 验证是否是合法的ip地址
	 * 
	 * @param ip
	 * 
	 * @return Boolean
	 */
	public static boolean isIpv4(String ip){
		Pattern pat = Pattern.compile("^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$");
		Matcher mat = pat.matcher(ip); 
		return mat.matches();
	}
	
	/**
     * 复制文件
     * 
     * @param source
     *            源
     * @param dest
     *            目标
     */
    public static void copyFile(String source, String dest) {
        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            is = new FileInputStream(new File(source));
            // FileOutputStream replaces an existing destination file; errors are printed and the
            // copy may be left incomplete.
            os = new FileOutputStream(new File(dest));
            int count = 20480;
            byte[] buffer = new byte[count];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.flush();
                    os.close();
                }
            } catch (IOException e) {
            }
        }
    }
    
    /** 编码内部数字 */
	public static long getMaskNum(int id){
		//执行校验数置换
		int endNum=id%16;
		// The check digit is id % 16, written as two digits and appended, e.g. id 5 gives "505"
		// and id 20 gives "2004".
		String newNum="";
		if(endNum<10)
		{
			newNum=id+"0"+endNum;
		}else{
			newNum=id+""+endNum;
		}
		
		String relevate="";
		try {
		byte[] bn=newNum.getBytes("UTF-8");
		for(int i=0;i<bn.length;i++)
		{
			// Each character is replaced by its UTF-8 byte value; digits are bytes 48 to 57, so
			// every character becomes exactly two decimal digits, e.g. "505" becomes "534853".
			relevate+=""+bn[i];
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The digit string is read as a long, so an id whose string has more than nine characters
		// would overflow and throw.
		long mouth=Long.valueOf(relevate);
		return mouth;
	}//end getMaskNum()

	/** 解码内部数字 */
	public static int getOriginalNum(long MaskNum){
		
		String mnumStr=new StringBuilder(String.valueOf(MaskNum)).toString();
		int bl=mnumStr.length();
		int segments=bl/2;
		
		String[] strNum=new String[segments];
		for(int i=0;i<strNum.length;i++){
			// Reverses the masking: the number is cut into two-digit byte values, e.g. 534853
			// becomes 53, 48, 53, which is the text "505".
			strNum[i]=mnumStr.substring(i*2,(i+1)*2);
		}
		byte[] byteArray=new byte[strNum.length];
		for(int i=0;i<strNum.length;i++){
			byteArray[i]=new Byte(new StringBuilder(String.valueOf(strNum[i])).toString());
		}
		try {
			String mstr=new String(byteArray, "UTF-8");
			
			// The last two characters are the check value and the rest is the id; a leading zero
			// is dropped from the check value before parsing.
			String sColseNum=mstr.substring(mstr.length()-2);
			String sOldID=mstr.substring(0,mstr.length()-2);
			
			int oldID=Integer.valueOf(sOldID);
			if(sColseNum.startsWith("0")){
				sColseNum=sColseNum.substring(1);
			}
			int idCloseNum=Integer.valueOf(sColseNum);
			
			int endNum=oldID%16;
			// The id is returned only when its remainder by 16 matches the check value; a mismatch
			// or any parse failure gives -1.
			if(endNum==idCloseNum){
				return oldID;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
    
    /**
     * 获取真实的Action地址
     * 
     * @param 	String		actionString	页面Form表单元素获取到的地址
     * @param	String		requestUrl		本次Request请求的地址
     * 
     * @return	String
     * 
     */
    public static String getRealActionUrl(String actionString, String requestUrl){
    	String newUrlString;
    	// An action starting with "http" is treated as already absolute and returned unchanged.
    	if(actionString.startsWith("http")){
    		newUrlString=actionString;
    	}else{
    		//http://xxxxxxxx:8080/SYWT/
    		//获取相对路径
    		if(actionString.startsWith("/")){
    			//跳过协议头，截取到主机部分之后的第一个"/"
    			int schemeEnd=requestUrl.indexOf("://");
    			int hostEnd=requestUrl.indexOf("/", schemeEnd<0 ? "http://".length() : schemeEnd+3);
    			String tmpBaseString=hostEnd<0 ? requestUrl : requestUrl.substring(0, hostEnd);
    			newUrlString=tmpBaseString+actionString;
    			
    		}else{
    			String tmpBaseString=requestUrl.substring(0, requestUrl.lastIndexOf("/")+1);
    			newUrlString=tmpBaseString+actionString;
    		}
    	}
    	
    	return newUrlString;
    }
    
    /**
     * 去除字符串中非ASCII不可见字符
     * 
     * @param	String		value
     * @return	String
     * 
     */
    public static String removeNoASCIIChar(String value){
    	char[] chars=value.toCharArray();
    	String str="";
    	for (char chr : chars) {
    		int tmpInt=chr;
    		// Only codes 33 to 126 survive, so spaces, tabs, line breaks and all non-ASCII
    		// characters are removed.
    		if(tmpInt>32 && tmpInt<127){
    			str+=chr;
    			continue;
    		}
    	}
    	
    	return str;
    }
    
    /**
     * 获取IP地址的字节数组
     * 
     * @param	String		ipAddress
     * @return	byte[]
     * 
     */
    public static byte[] getIpAddress(String ipAddress) {
        String[] split = ipAddress.split("[.]");
        // Exactly four parts are expected; missing parts stay 0, and values above 127 become
        // negative bytes through the narrowing cast.
        int[] ipArr = new int[4];
        for(int i = 0;i<split.length;i++){
            ipArr[i] = Integer.parseInt(split[i].trim());
        }
        return new byte[] { (byte) ipArr[0], (byte) ipArr[1], (byte) ipArr[2], (byte) ipArr[3] };
    }
    
    //将得到的int类型的IP转换为String类型
	public static String ipInt2String(int ip){
		return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF)
				+ "." + ((ip >> 8) & 0xFF) + "."
				+ (ip & 0xFF);
	}
	
	public static String getUUID(){
		// Returns the random UUID as 32 lowercase hexadecimal characters with its four hyphens
		// removed.
		return UUID.randomUUID().toString().toLowerCase(Locale.getDefault()).replace("-", "");
	}
}
