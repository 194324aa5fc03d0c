/*
 * Holds the option tables that settings menus read, as static lists of GraphicItem; each entry is
 * built from a code string, a display text and false. init fills the first-level lists and
 * initlevel2 fills the HS_ lists. Each method clears its lists before adding, so calling it again
 * rebuilds them instead of appending, and a list stays empty until its method has run. The
 * suffixed variants of a list reuse the base list's codes with other texts, so one code selects
 * the same option in every language.
 */
package com.solbetro.roprocam.util;

import com.solbetro.roprocam.vo.GraphicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so all callers share a single copy of each list and flag, and a change
 * made by one caller is seen by all others.
 */
public class Commend {

	/**
	 * These seven lists are cleared just before their own entries are added in init, not in the
	 * block of clears at its top.
	 */
	public static List<GraphicItem> huntingModeList = new ArrayList<GraphicItem>();
	public static List<GraphicItem> videoLengthList = new ArrayList<GraphicItem>();
	public static List<GraphicItem> photoIntervalList = new ArrayList<GraphicItem>();
	public static List<GraphicItem> photoTimelapseList = new ArrayList<GraphicItem>();
	public static List<GraphicItem> continueShotList = new ArrayList<GraphicItem>();
	public static List<GraphicItem> huntingISOList = new ArrayList<GraphicItem>();
	public static List<GraphicItem> pirSensitivityList = new ArrayList<GraphicItem>();
	public static List<GraphicItem> photoResolutiondataList = new ArrayList<GraphicItem>();
	public static List<GraphicItem> recordResolutiondatalist = new ArrayList<GraphicItem>();

	/** 回圈录影 List **/
	public static List<GraphicItem> cycleRecord = new ArrayList<GraphicItem>();
	/**
	 * Like cycleRecord, each variant holds three entries with codes 0 to 2; only the texts differ.
	 */
	public static List<GraphicItem> cycleRecord_cn = new ArrayList<GraphicItem>();
	public static List<GraphicItem> cycleRecord_tw = new ArrayList<GraphicItem>();
	public static List<GraphicItem> cycleRecord_ru = new ArrayList<GraphicItem>();
	public static List<GraphicItem> cycleRecord_vi = new ArrayList<GraphicItem>();

	/**
	 * Language has only two suffixed variants, unlike cycleRecord and HS_Gsensor, which each have
	 * four.
	 */
	public static List<GraphicItem> Language = new ArrayList<GraphicItem>();
	public static List<GraphicItem> Language_cn = new ArrayList<GraphicItem>();
	public static List<GraphicItem> Language_tw = new ArrayList<GraphicItem>();
	
	public static List<GraphicItem> HS_TVtype = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_Ligntlv = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_StopCarlook = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_StopCarlook_cn = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_StopCarlook_tw = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_Gsensor = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_Gsensor_cn = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_Gsensor_tw = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_Gsensor_ru = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_Gsensor_vi = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_Exposure = new ArrayList<GraphicItem>();
	/**
	 * Neither init nor initlevel2 touches this list or the three flags below, so whoever sets them
	 * must also reset them.
	 */
	public static ArrayList<String> deleteFileList = new ArrayList<String>();
	public static boolean fresh_Local_Image = false;
	public static boolean fresh_Local_Video = false;
	public static boolean fresh_Local_Locked = false;

	public static void init() {
		// These lists are filled further down without a clear of their own. Without these calls, a
		// second init would double each of them; for example, photoResolutiondataList would hold
		// six entries.
		photoResolutiondataList.clear();
		recordResolutiondatalist.clear();
		cycleRecord.clear();
		cycleRecord_cn.clear();
		cycleRecord_tw.clear();
		cycleRecord_ru.clear();
		cycleRecord_vi.clear();
		Language.clear();
		Language_cn.clear();
		Language_tw.clear();

		huntingModeList.clear();
		huntingModeList.add(new GraphicItem("0", "Photo", false));
		huntingModeList.add(new GraphicItem("1", "Video", false));
		huntingModeList.add(new GraphicItem("2", "Photo + Video", false));
		huntingModeList.add(new GraphicItem("3", "Timelapse", false));

		videoLengthList.clear();
		videoLengthList.add(new GraphicItem("0", "10S", false));
		videoLengthList.add(new GraphicItem("1", "30S", false));
		videoLengthList.add(new GraphicItem("2", "60S", false));
		videoLengthList.add(new GraphicItem("3", "90S", false));

		photoIntervalList.clear();
		photoIntervalList.add(new GraphicItem("0", "1S", false));
		// Codes here skip "1", so after the first entry a code no longer equals its position: "5S"
		// is at index 1 but has code "2", and "30Min" is at index 8 with code "9". Look entries up
		// by code, not by index.
		photoIntervalList.add(new GraphicItem("2", "5S", false));
		photoIntervalList.add(new GraphicItem("3", "10S", false));
		photoIntervalList.add(new GraphicItem("4", "30S", false));
		photoIntervalList.add(new GraphicItem("5", "1Min", false));
		photoIntervalList.add(new GraphicItem("6", "2Min", false));
		photoIntervalList.add(new GraphicItem("7", "5Min", false));
		photoIntervalList.add(new GraphicItem("8", "10Min", false));
		photoIntervalList.add(new GraphicItem("9", "30Min", false));

		photoTimelapseList.clear();
		photoTimelapseList.add(new GraphicItem("0", "OFF", false));
		photoTimelapseList.add(new GraphicItem("1", "5M", false));
		photoTimelapseList.add(new GraphicItem("2", "10M", false));
		photoTimelapseList.add(new GraphicItem("3", "30M", false));
		photoTimelapseList.add(new GraphicItem("4", "60M", false));

		continueShotList.clear();
		continueShotList.add(new GraphicItem("0", "OFF", false));
		continueShotList.add(new GraphicItem("1", "3PIC", false));
		continueShotList.add(new GraphicItem("2", "6PIC", false));
		continueShotList.add(new GraphicItem("3", "9PIC", false));

		huntingISOList.clear();
		huntingISOList.add(new GraphicItem("0", "Auto", false));
		huntingISOList.add(new GraphicItem("1", "100", false));
		huntingISOList.add(new GraphicItem("2", "200", false));
		huntingISOList.add(new GraphicItem("3", "400", false));

		pirSensitivityList.clear();
		pirSensitivityList.add(new GraphicItem("0", "High", false));
		pirSensitivityList.add(new GraphicItem("1", "Medium", false));
		pirSensitivityList.add(new GraphicItem("2", "Low", false));

		// 拍照像素
		photoResolutiondataList.add(new GraphicItem("0", "20M", false));
		photoResolutiondataList.add(new GraphicItem("1", "16M", false));
		photoResolutiondataList.add(new GraphicItem("2", "12M", false));
		// 视频像素
		recordResolutiondatalist.add(new GraphicItem("0", "1080P", false));
		recordResolutiondatalist.add(new GraphicItem("1", "720P", false));
		recordResolutiondatalist.add(new GraphicItem("2", "WVGA", false));
		// 回圈录影
		cycleRecord.add(new GraphicItem("0", "1 Minutes", false));
		cycleRecord.add(new GraphicItem("1", "3 Minutes", false));
		cycleRecord.add(new GraphicItem("2", "5 Minutes", false));

		cycleRecord_cn.add(new GraphicItem("0", "1分钟", false));
		cycleRecord_cn.add(new GraphicItem("1", "3分钟", false));
		cycleRecord_cn.add(new GraphicItem("2", "5分钟", false));

		cycleRecord_tw.add(new GraphicItem("0", "1分鐘", false));
		cycleRecord_tw.add(new GraphicItem("1", "3分鐘", false));
		cycleRecord_tw.add(new GraphicItem("2", "5分鐘", false));
		
		// The Russian unit word changes form with the number, so each label is written out whole
		// rather than built from a number and a shared word.
		cycleRecord_ru.add(new GraphicItem("0", "1 минута", false));
		cycleRecord_ru.add(new GraphicItem("1", "3 минуты", false));
		cycleRecord_ru.add(new GraphicItem("2", "5 минут", false));
		
		cycleRecord_vi.add(new GraphicItem("0", "1 phút", false));
		cycleRecord_vi.add(new GraphicItem("1", "3 phút", false));
		cycleRecord_vi.add(new GraphicItem("2", "5 phút", false));
		
		
		
		
		//选择语言菜单 UI
		Language.add(new GraphicItem("6", "简体中文", false));
		Language.add(new GraphicItem("7", "繁体中文", false));
		Language.add(new GraphicItem("0", "English", false));
		
		Language_cn.add(new GraphicItem("6", "简体中文", false));
		Language_cn.add(new GraphicItem("7", "繁体中文", false));
		Language_cn.add(new GraphicItem("0", "英语", false));
		
		Language_tw.add(new GraphicItem("6", "簡體中文", false));
		Language_tw.add(new GraphicItem("7", "繁體中文", false));
		Language_tw.add(new GraphicItem("0", "英語", false));

	}
	//初始化二级菜单
	public static void initlevel2(){
		// This clears all eleven HS_ lists before any is refilled, so repeated calls rebuild them
		// rather than grow them. init does not call this method, so the HS_ lists stay empty until
		// it is called.
		HS_TVtype.clear();
		HS_Ligntlv.clear();
		HS_StopCarlook.clear();
		HS_StopCarlook_cn.clear();
		HS_StopCarlook_tw.clear();
		HS_Gsensor.clear();
		HS_Gsensor_cn.clear();
		HS_Gsensor_tw.clear();
		HS_Gsensor_ru.clear();
		HS_Gsensor_vi.clear();
		HS_Exposure.clear();
		
		
		HS_TVtype.add(new GraphicItem("0","NTSC",false));
		HS_TVtype.add(new GraphicItem("1","PAL",false));
	    
		HS_Ligntlv.add(new GraphicItem("0","50HZ",false));
		HS_Ligntlv.add(new GraphicItem("1","60HZ",false));	
	
		// These codes run from 1 to 4, so the index is the code minus one; for example, "Medium"
		// has code "3" and sits at index 2. The _cn and _tw variants keep the same codes.
		HS_StopCarlook.add(new GraphicItem("1","OFF",false));
		HS_StopCarlook.add(new GraphicItem("2","LOW",false));
		HS_StopCarlook.add(new GraphicItem("3","Medium",false));
	    HS_StopCarlook.add(new GraphicItem("4","HIGH",false));
		
		
		HS_StopCarlook_cn.add(new GraphicItem("1","关闭",false));
		HS_StopCarlook_cn.add(new GraphicItem("2","低",false));
		HS_StopCarlook_cn.add(new GraphicItem("3","中",false));
		HS_StopCarlook_cn.add(new GraphicItem("4","高",false));
	    
		HS_StopCarlook_tw.add(new GraphicItem("1","關閉",false));
		HS_StopCarlook_tw.add(new GraphicItem("2","低",false));
		HS_StopCarlook_tw.add(new GraphicItem("3","中",false));
		HS_StopCarlook_tw.add(new GraphicItem("4","高",false));
		
		// Codes 0 to 3 equal the positions here and in all four variants, running from off to
		// high.
		HS_Gsensor.add(new GraphicItem("0","Off",false));
	    HS_Gsensor.add(new GraphicItem("1","Low",false));
	    HS_Gsensor.add(new GraphicItem("2","Medium",false));
		HS_Gsensor.add(new GraphicItem("3","High",false));
		
		HS_Gsensor_cn.add(new GraphicItem("0","关闭",false));
		HS_Gsensor_cn.add(new GraphicItem("1","低",false));
		HS_Gsensor_cn.add(new GraphicItem("2","中",false));
		HS_Gsensor_cn.add(new GraphicItem("3","高",false));
		
		HS_Gsensor_tw.add(new GraphicItem("0","關閉",false));
		HS_Gsensor_tw.add(new GraphicItem("1","低",false));
		HS_Gsensor_tw.add(new GraphicItem("2","中",false));
		HS_Gsensor_tw.add(new GraphicItem("3","高",false));
		
		HS_Gsensor_ru.add(new GraphicItem("0","ВЫКЛ",false));
		HS_Gsensor_ru.add(new GraphicItem("1","НИЗКИЙ",false));
		HS_Gsensor_ru.add(new GraphicItem("2","СРЕДНИЙ",false));
		HS_Gsensor_ru.add(new GraphicItem("3","ВЫСОКИЙ",false));
		
		HS_Gsensor_vi.add(new GraphicItem("0","Tắt",false));
		HS_Gsensor_vi.add(new GraphicItem("1","Thấp",false));
		HS_Gsensor_vi.add(new GraphicItem("2","Trung bình",false));
		HS_Gsensor_vi.add(new GraphicItem("3","Cao",false));
		
		// The thirteen entries step down by one third from +2.0 to -2.0, and each label's value
		// equals (6 - code) / 3. For example, code 3 gives +1.0, code 6 gives +0.0 and code 12
		// gives -2.0.
		HS_Exposure.add(new GraphicItem("0","+2.0",false));
		HS_Exposure.add(new GraphicItem("1","+5/3",false));
		HS_Exposure.add(new GraphicItem("2","+4/3",false));
	    HS_Exposure.add(new GraphicItem("3","+1.0",false));
	    HS_Exposure.add(new GraphicItem("4","+2/3",false));
	    HS_Exposure.add(new GraphicItem("5","+1/3",false));
	    HS_Exposure.add(new GraphicItem("6","+0.0",false));
	    HS_Exposure.add(new GraphicItem("7","-1/3",false));
	    HS_Exposure.add(new GraphicItem("8","-2/3",false));
	    HS_Exposure.add(new GraphicItem("9","-1.0",false));
	    HS_Exposure.add(new GraphicItem("10","-4/3",false));
	    HS_Exposure.add(new GraphicItem("11","-5/3",false));
	    HS_Exposure.add(new GraphicItem("12","-2.0",false));
	    

		
	}


}
