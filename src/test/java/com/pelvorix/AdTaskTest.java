package com.pelvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AdTaskTest {

	@Test
	public void taskSurvivesItsStringForm() {
		AdTask task = new AdTask();
		task.setParam(AdTaskKeys.adName, "名称 \"a=b, c\"");
		task.setParam(AdTaskKeys.adActiveTime, "30");
		task.setParam("pack_name", null);

		AdTask back = AdTask.fromString(task.toString());
		assertEquals("名称 \"a=b, c\"", back.getAdName());
		assertEquals(30, back.getAdActiveTime());
		assertEquals("", back.getPackName());
	}

	@Test
	public void unreadableStringGivesEmptyTask() {
		AdTask task = AdTask.fromString("not a task");
		assertNull(task.getAdName());
		assertEquals(0, task.getAdActiveTime());
	}
}
