/*
 * Holds process-wide static state shared by the activities. AnyList writes gUID from a tapped row,
 * Guidemenu reads CONFLICT_SERIES_LOG_TEXT, and Hof sets fullDownloadHOF before starting its
 * update task. Values live only in memory for the life of the process, with no locking, so readers
 * see whatever was written last.
 */
package com.galvozo.dday;

class Core {
	public static final int GAME_ID=2;
	/**
	 * Stays empty until a row is picked in AnyList.
	 */
	public static String gUID="";
	public static long CORE_ID=0;
	public static int FU_AREA=-1;
	public static int FU_TYPE=-1;
	public static int FU_VP=-1;
	public static int FU_VAL1=-1;
	public static int FU_VAL2=-1;
	public static int FU_VAL3=-1;
	public static int FU_TUC=-1;
	public static int UNSAVED_DATA_IN_SETTINGS=0;
	public static int CONFLICT_SERIES_LOG_VERSION=0;
	public static int CONFLICT_SERIES_ALERT_VERSION=0;
	public static int CONFLICT_SERIES_ALERT_SHOWN=0;
	public static String CONFLICT_SERIES_ALERT_TEXT="";
	/**
	 * Guidemenu turns each "##" in this text into a blank line before showing it.
	 */
	public static String CONFLICT_SERIES_LOG_TEXT="";
	public static int LATEST_VERSION=998;
	public static int HEXX=143;
	public static int NEW_GAME_CC=0;
	public static int DB_DL_MAX=30;
	public static int DB_ID=0;
	public static boolean fullDownloadHOF=true;
	/**
	 * Created when Core is first initialized.
	 */
	public static Settings SET=new Settings();
	public static int LATEST_MSG_NRO=1;
	public static String DEV_MSG01="";
	public static String DEV_MSG02="";
	public static String DEV_MSG03="";
	public static String DEV_MSG04="";
	public static String DEV_MSG05="";
	public static String DEV_MSG06="";
	public static String DEV_MSG07="";
	public static String DEV_MSG08="";
	public static String DEV_MSG09="";
	public static String DEV_MSG10="";
}
