// Stand-in for the ReYun analytics client: it logs (tag "ReYun") each event with the fields it would send.
package com.reyun.sdk;

import android.util.Log;

/**
 * Each call writes one log line and sends nothing, unlike ReYun's client, which reports events to
 * its servers.
 */
public class ReYunGame {
    public enum Gender { M, F }

    public enum QuestStatus { a, c, f }

    public static void setRegisterWithAccountID(String accountId, String roleName, Gender gender, String age,
            String serverName, String roleRank) {
        Log.i("ReYun", "register accountId=" + accountId + " roleName=" + roleName + " gender=" + gender
                + " age=" + age + " serverName=" + serverName + " roleRank=" + roleRank);
    }

    public static void setLoginWithAccountID(String accountId, int level, String serverName, String roleRank,
            Gender gender, String age) {
        Log.i("ReYun", "login accountId=" + accountId + " level=" + level + " serverName=" + serverName
                + " roleRank=" + roleRank + " gender=" + gender + " age=" + age);
    }

    public static void setQuest(String questId, QuestStatus status, String questType) {
        Log.i("ReYun", "quest questId=" + questId + " status=" + status + " questType=" + questType);
    }

    public static void exitSdk() {
        Log.i("ReYun", "exit: session ends");
    }
}
