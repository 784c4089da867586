/*
 * Checks that building an mcld_agent loads the raw mipc_pdef protocol definitions into its
 * MEncrypt, and that a converted message is flattened into URL parameters.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class McldAgentTest {

	@Test
	public void agentLoadsProtocolDefinitionsAndFlattensMessages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// An id of 0 would mean that the raw resource is absent.
		assertNotEquals(0, MResource.getRawIdByName(app, "mipc_pdef"));

		mcld_agent agent = new mcld_agent(app);
		// init handed the definitions over: conversion works, loose JSON comes out strict.
		assertEquals("ccm_dev_add", agent.mMEncrypt.msg_convert_type("ccm_dev_add", 0));
		String json = agent.mMEncrypt.msg_convert_json("ccm_dev_add",
				"{sess:{nid:'n1', sn:'1jfiegbq'}, list:[{id:3},'x'], n:2}", 0);
		assertNotNull(json);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		agent.mMcldCallSendMsg.jsonToUrl(params, new JSONObject(json), "");
		List<String> flat = new ArrayList<String>();
		for (NameValuePair p : params) {
			flat.add(p.getName() + "=" + p.getValue());
		}
		// Every name gains a leading d, and an object adds a marker entry of 1 before its fields,
		// joined by underscores. An array adds a count entry and a marker, then the first
		// element's fields without an index and the second element as dlist_1.
		assertEquals("[dsess=1, dsess_nid=n1, dsess_sn=1jfiegbq, dlist__x_countz_=2, dlist=1, dlist_id=3, dlist_1=x, dn=2]",
				flat.toString());
	}
}
