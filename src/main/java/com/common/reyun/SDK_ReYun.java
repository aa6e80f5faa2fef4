/*
 * Forwards game analytics calls to the ReYunGame SDK. Role creation and login reports turn the
 * boolean gender into a ReYunGame.Gender with getGender and send the int age as a string. Quest
 * calls pass a fixed QuestStatus for each outcome, and onEvent exits the SDK only for the
 * "onDestroy" event.
 */
package com.common.reyun;

import android.util.Log;

import com.reyun.sdk.ReYunGame;

public class SDK_ReYun {
	
	public SDK_ReYun() {
		
	}
	
	public static void onEvent(String event, Object[] objs){
		// The event must be non-null because equals is called on it; every other event name and
		// the objs array are ignored.
		if (event.equals("onDestroy")) {
			ReYunGame.exitSdk();
		}
	}
	
	/**
	 * 角色创建
	 * @param gender  true 女 false 男
	 */
	public static void setRegisterWithAccountID(String roleId, String roleName, boolean gender, int age, String servername,
			String rolerank){
		Log.e("Unity", "registerAccount");
		ReYunGame.setRegisterWithAccountID(roleId, roleName, getGender(gender), "" + age, servername, rolerank);
	}
	/**
	 * 性别转换, true 为女, false 为男
	 */
	public static ReYunGame.Gender getGender(boolean isFemale) {
		if (isFemale) {
			return ReYunGame.Gender.F;
			
		}
		return ReYunGame.Gender.M;
	}
	
	/**
	 * 登陆
	 * @param gender  true 女 false 男
	 */
	public static void setLoginWithAccountID(String roleId, int roleLevel, String serverName, String rolerank, boolean gender, int age){

		Log.e("Unity", "loginAccount");
		ReYunGame.setLoginWithAccountID(roleId, roleLevel, serverName, rolerank, getGender(gender), "" + age);
	}
	
	/**
	 * 任务开始  任务统计
	 */
	public static void taskStart(String questID, String questType){
		// taskStart, taskSuccess and taskFail differ only in the status they pass: a, c and f
		// respectively.
		ReYunGame.setQuest(questID, ReYunGame.QuestStatus.a, questType);
	}
	
	/**
	 * 任务完成
	 */
	public static void taskSuccess(String questID, String questType){
		ReYunGame.setQuest(questID, ReYunGame.QuestStatus.c, questType);
	}
	
	/**
	 * 任务失败
	 */
	public static void taskFail(String questID, String questType){
		ReYunGame.setQuest(questID, ReYunGame.QuestStatus.f, questType);
	}

}
