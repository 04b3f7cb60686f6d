/*
 * Names the POST request kinds that a PostEvent carries as its type.
 */
package com.zentevan.lib.project.Enum;

public enum PostEnum {
	set_buy,
	set_buy_cancel, 
	search_uid,
	send_chat_msg, 
	gcm_reg,
	set_member_cust,
	login,
	change_name, 
	change_pass, 
	set_buy_membac, 
	set_buy_cancel_membac
};
