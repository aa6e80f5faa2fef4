/*
 * Checks the game's ReYun wrapper by reading back the messages logged under the tag "ReYun", which
 * the ReYunGame stub writes for each event. Each assertion therefore fixes which events are sent,
 * in what order, and how each argument becomes a field in the message.
 */
package com.common.reyun;

import static org.junit.Assert.assertEquals;

import com.common.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDK_ReYunTest {
    /**
     * Returns the messages in logging order. Robolectric resets its log between tests, so index 0
     * is always the current test's first event.
     */
    private static List<String> sent() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReYun")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void accountEventsCarryGenderAndAge() {
        // The asserted lines expect true to become gender F and false to become M, and the int age
        // to appear as its decimal string.
        SDK_ReYun.setRegisterWithAccountID("r1", "Ann", true, 20, "s1", "3");
        SDK_ReYun.setLoginWithAccountID("r1", 5, "s1", "3", false, 20);
        List<String> events = sent();
        assertEquals("register accountId=r1 roleName=Ann gender=F age=20 serverName=s1 roleRank=3", events.get(0));
        assertEquals("login accountId=r1 level=5 serverName=s1 roleRank=3 gender=M age=20", events.get(1));
    }

    @Test
    public void questsCarryTheirStatus() {
        // Start, success and fail are expected to log the quest statuses a, c and f, in that
        // order.
        SDK_ReYun.taskStart("q1", "main");
        SDK_ReYun.taskSuccess("q1", "main");
        SDK_ReYun.taskFail("q2", "side");
        List<String> events = sent();
        assertEquals("quest questId=q1 status=a questType=main", events.get(0));
        assertEquals("quest questId=q1 status=c questType=main", events.get(1));
        assertEquals("quest questId=q2 status=f questType=side", events.get(2));
    }

    @Test
    public void gameDestroyedEndsSession() {
        // Pause and stop must log nothing, because exactly one message, the session end from
        // destroy, is expected.
        Game.start().pause().stop().destroy();
        assertEquals(1, sent().size());
        assertEquals("exit: session ends", sent().get(0));
    }
}
