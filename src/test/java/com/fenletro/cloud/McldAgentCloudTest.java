/*
 * Drives mcld_agent's account and device calls against a CloudStandIn that is started afresh for
 * each test. Each call gets a ctx whose handler keeps the reply posted to it, and await idles the
 * main looper until that reply arrives. A null result means success; any other result is the error
 * code that the test checks. The cloud's own sessions, accounts and mails are then read back to
 * confirm the effect.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenletro.cloud.bean.mcld.*;
import com.fenletro.standin.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The agent's account and device calls, end to end against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class McldAgentCloudTest {
	CloudStandIn cloud;
	mcld_agent agent;
	Object reply;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The cloud is started and the app pointed at it before the agent is made from that app;
		// tearDown stops it after each test.
		cloud = CloudStandIn.start();
		cloud.pointApp(app);
		agent = new mcld_agent(app);
		// The agent refuses more than five sign-ins within 3 s; each test starts afresh.
		McldCallSignIn.signinCount = 0;
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	/** A handler on the main thread that keeps the reply it is sent. */
	<T extends mcld_ctx> T ctx(T ctx) {
		// Clearing the reply first makes a reused ctx wait for its new answer instead of returning
		// the earlier one.
		reply = null;
		// Messages posted to this handler run on the main looper, which runs them when await idles
		// it.
		ctx.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply = msg.obj;
			}
		};
		return ctx;
	}

	@SuppressWarnings("unchecked")
	<T> T await() throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about ten seconds, for the reply to come; the assertion
		// fails the test if none came.
		for (int i = 0; i < 1000 && reply == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no reply", reply);
		return (T) reply;
	}

	String signIn(String user, String pass) throws InterruptedException {
		mcld_ctx_sign_in ctx = ctx(new mcld_ctx_sign_in());
		ctx.user = user;
		ctx.passwd = pass;
		agent.sign_in(ctx);
		return this.<mcld_ret_sign_in>await().result;
	}

	String refresh() throws InterruptedException {
		agent.devs_refresh(ctx(new mcld_ctx_devs_refresh()));
		return this.<mcld_ret_devs_refresh>await().result;
	}

	@Test
	public void signInFillsTheSessionAndListsTheDevices() throws Exception {
		assertNull(signIn(CloudStandIn.USER, CloudStandIn.PASS));
		// A sign-in leaves a nonzero session id and a share key on the agent.
		assertNotEquals(0L, (long) agent.mSid);
		assertNotNull(agent.mShareKey);

		assertNull(refresh());
		// The account holds four cameras; the first is online and the second offline.
		assertEquals(4, agent.mDevs.get_dev_counts());
		mcld_dev first = agent.mDevs.get_dev_by_index(0);
		assertEquals("Front door", first.name);
		assertEquals("Online", first.status);
		assertEquals("Offline", agent.mDevs.get_dev_by_index(1).status);
	}

	@Test
	public void signInRefusesWrongPasswordAndUnknownUser() throws Exception {
		assertEquals("accounts.pass.invalid", signIn(CloudStandIn.USER, "wrong"));
		// The counter is cleared between the two sign-ins, as it is wherever one sign-in follows
		// another in this class.
		McldCallSignIn.signinCount = 0;
		assertEquals("accounts.user.unknown", signIn("nobody", CloudStandIn.PASS));
	}

	@Test
	public void signUpThenSignIn() throws Exception {
		mcld_ctx_account_create create = ctx(new mcld_ctx_account_create());
		create.user = "newcomer";
		create.passwd = "secret12";
		agent.account_create(create);
		assertNull(this.<mcld_ret_account_create>await().result);
		assertNull(signIn("newcomer", "secret12"));

		// Passing the same ctx through ctx() gives it a new handler and a cleared reply; a second
		// create with a taken name yields accounts.user.existed.
		agent.account_create(ctx(create));
		assertEquals("accounts.user.existed", this.<mcld_ret_account_create>await().result);
	}

	@Test
	public void signOutEndsTheSession() throws Exception {
		assertNull(signIn(CloudStandIn.USER, CloudStandIn.PASS));
		agent.sign_out(ctx(new mcld_ctx_sign_out()));
		assertNull(this.<mcld_ret_sign_out>await().result);
		// The cloud holds no session once the agent has signed out.
		assertEquals(0, cloud.sessionCount());
	}

	@Test
	public void passwordChangeThenSignInWithTheNewOne() throws Exception {
		assertNull(signIn(CloudStandIn.USER, CloudStandIn.PASS));
		mcld_ctx_account_passwd_set set = ctx(new mcld_ctx_account_passwd_set());
		set.old_passwd = CloudStandIn.PASS;
		set.new_passwd = "changed99";
		agent.account_passwd_set(set);
		assertNull(this.<mcld_ret_account_passwd_set>await().result);

		// After the change the old password is refused.
		assertEquals("accounts.pass.invalid", signIn(CloudStandIn.USER, CloudStandIn.PASS));
		McldCallSignIn.signinCount = 0;
		assertNull(signIn(CloudStandIn.USER, "changed99"));
	}

	@Test
	public void passwordChangeWithAnEmptyFieldIsRefusedAtOnce() throws Exception {
		assertNull(signIn(CloudStandIn.USER, CloudStandIn.PASS));
		mcld_ctx_account_passwd_set set = ctx(new mcld_ctx_account_passwd_set());
		// The old password is left unset.
		set.new_passwd = "changed99";
		agent.account_passwd_set(set);
		assertEquals("accounts.pass.invalid", this.<mcld_ret_account_passwd_set>await().result);
		// The stored hash is still that of the first password, so the account was not changed.
		assertEquals(CloudStandIn.md5(CloudStandIn.PASS), cloud.accounts.get(CloudStandIn.USER).pass);
	}

	@Test
	public void deviceAddListAndDelete() throws Exception {
		assertNull(signIn(CloudStandIn.USER, CloudStandIn.PASS));
		mcld_ctx_dev_add add = ctx(new mcld_ctx_dev_add());
		add.sn = "1jfiegbqa0003";
		add.passwd = "wrong";
		agent.dev_add(add);
		// A wrong camera password is reported with the same code as a wrong account password.
		assertEquals("accounts.pass.invalid", this.<mcld_ret_dev_add>await().result);

		add.passwd = "cam3pass";
		agent.dev_add(ctx(add));
		assertNull(this.<mcld_ret_dev_add>await().result);
		assertNull(refresh());
		// The added camera comes last, at index 4.
		assertEquals(5, agent.mDevs.get_dev_counts());
		assertEquals("Garden", agent.mDevs.get_dev_by_index(4).name);

		mcld_ctx_dev_del del = ctx(new mcld_ctx_dev_del());
		del.sn = "1jfiegbqa0003";
		agent.dev_del(del);
		assertNull(this.<mcld_ret_dev_del>await().result);
		assertNull(refresh());
		assertEquals(4, agent.mDevs.get_dev_counts());
	}

	@Test
	public void forgetPasswordAndRecoveryReachTheAccountByMail() throws Exception {
		// After a failed sign-in, the account's mail is asked for (the forgotten-password screen).
		assertEquals("accounts.pass.invalid", signIn(CloudStandIn.USER, "forgotten"));
		mcld_ctx_bind_email_query query = ctx(new mcld_ctx_bind_email_query());
		query.user = CloudStandIn.USER;
		agent.bind_email_query(query);
		mcld_ret_bind_email_query found = await();
		assertNull(found.result);
		assertEquals(CloudStandIn.EMAIL, found.email);
		assertEquals(1, found.active_email);
		// Reusing the query with a user the cloud does not know yields accounts.user.unknown.
		query.user = "nobody";
		agent.bind_email_query(ctx(query));
		assertEquals("accounts.user.unknown", this.<mcld_ret_bind_email_query>await().result);

		mcld_ctx_forget_password forget = ctx(new mcld_ctx_forget_password());
		forget.user = CloudStandIn.USER;
		forget.email = "someone@else.example";
		agent.forget_password(forget);
		// An address other than the bound one is refused.
		assertEquals("accounts.recovery.email.unmatch", this.<mcld_ret_forget_password>await().result);

		forget.email = CloudStandIn.EMAIL;
		agent.forget_password(ctx(forget));
		assertNull(this.<mcld_ret_forget_password>await().result);

		mcld_ctx_account_recovery recovery = ctx(new mcld_ctx_account_recovery());
		recovery.user = CloudStandIn.USER;
		recovery.now_lang = "en";
		agent.account_recovery(recovery);
		assertNull(this.<mcld_ret_account_recovery>await().result);
		assertEquals(2, cloud.mailsSent.size());
	}

	@Test
	public void aForgottenSessionIsRenewedBySigningInAgain() throws Exception {
		assertNull(signIn(CloudStandIn.USER, CloudStandIn.PASS));
		long oldSid = agent.mSid;
		// The cloud forgets the agent's session, yet the refresh succeeds and the agent ends up
		// with a different sid, so it signed in again by itself.
		cloud.dropSessions();
		assertNull(refresh());
		assertEquals(4, agent.mDevs.get_dev_counts());
		assertNotEquals(oldSid, (long) agent.mSid);
	}
}
