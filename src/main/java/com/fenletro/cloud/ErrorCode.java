/*
 * String codes for error results. Most of them equal the values err_adjust in AgentUtils returns,
 * so callers can compare its output against these constants with equals.
 */
package com.fenletro.cloud;

public class ErrorCode
{
	/**
	 * err_adjust returns this value for all three system-error spellings.
	 */
	public final static String err_system               = "err.system";
	public final static String err_network              = "err.network";

	public final static String err_user_existed         = "accounts.user.existed";
	public final static String err_user_offline         = "accounts.user.offline";
	public final static String err_user_unknown         = "accounts.user.unknown";
	public final static String err_user_invalid         = "accounts.user.invalid";
	public final static String err_user_inactive        = "accounts.user.inactive";

	public final static String err_lid_invalid          = "accounts.lid.invalid";
	public final static String err_nid_invalid          = "accounts.nid.invalid";
	public final static String err_pass_invalid         = "accounts.pass.invalid";
	public final static String err_sess_invalid         = "ccms.session.invalid";
	public final static String err_sid_invalid          = "accounts.sid.invalid";
	public final static String err_qid_invalid          = "err.mmq.qid.invalid";

	public final static String err_exceed_user          = "subdev.exceed.user";
	public final static String err_exceed_device = "subdev.exceed.device";
	public final static String err_sdcard_notready = "SdIsNotReady";
	/**
	 * This and err_invalid_session are raw server spellings. err_adjust rewrites them to
	 * "err.system" and "ccms.session.invalid", so an adjusted string never equals them.
	 */
	public final static String err_accounts_system = "accounts.system";
	public final static String err_invalid_session = "InvalidSession";
	
	/**
	 * err_adjust never produces these or err_network. Because it passes unknown strings through
	 * unchanged, they match only input that is exactly this text.
	 */
	public final static String err_timeout              = "err.timeout";
	public final static String err_mmq_pick_duplicate   = "err.mmq.pick.duplicate";           
}
