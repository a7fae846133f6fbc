/*
 * Gathers task constants as interface fields, so any class that implements the interface can use
 * them without qualification.
 */
package com.welnonor.smartalarm.entity.inspect;

/**
 * 统计各种任务的状态值
 */
public interface TaskType {
	/**
	 * The int codes run from 0 to 5 in the same order as the string types from install to trouble.
	 */
	public static final int FType_Install = 0;
	public static final int FType_Shifting = 1;
	public static final int FType_Inspect = 2;
	public static final int FType_Stop = 3;
	public static final int FType_Run = 4;
	public static final int FType_Trouble = 5;
	
	/**
	 * alarm is the only string type that has no matching int code.
	 */
	public static final String Type_Police = "alarm";//报警
	public static final String Type_Install = "install";//装机
	public static final String Type_Shifting = "shifting";//移机
	public static final String Type_Inspect = "inspect";//巡检
	public static final String Type_Stop = "stop";//停机
	public static final String Type_Run = "run";//复机
	public static final String Type_Trouble = "trouble";//报修
	
	public static final String STATUS_ASSIGNED = "assigned";//已下达  等待执行
	public static final String STATUS_ACCEPTED = "accepted";//已接收  维保开始
	public static final String STATUS_FINISHED = "finished";//已完成  维保完成
	
	//在每个任务中的状态的用户自定义值
	public static final String Process_Name_Install = "装机";
	/**
	 * Test and survey have display names but no string type of their own; they appear only in the
	 * combined codes below.
	 */
	public static final String Process_Name_Run = "复机";
	public static final String Process_Name_Test = "测试";
	public static final String Process_Name_Survey = "勘查现场";
	public static final String Process_Name_Shifting = "移机";
	public static final String Process_Name_Stop = "停机";
	public static final String Process_Name_Inspect = "巡检";
	public static final String Process_Name_Trouble = "报修";
	
	
	/**
	 * Each combined code joins a test or survey step to the install, run or shifting task named in
	 * the constant.
	 */
	public static final String Type_Install_Test = "test-ld";
	public static final String Type_Run_Test = "test-rn";
	public static final String Type_Install_Survey = "surs-ld";
	public static final String Type_Shifting_Test = "test-rm";
	public static final String Type_Shifting_Survey = "surs-rm";
	
	
	
}
