/*
 * Names the GET request kinds that a GetEvent carries as its type.
 */
package com.zentevan.lib.project.Enum;

public enum GetEnum {
	get_menu, 
	getSystemBuyTime,	
	get_open,	
	getBuyListData,
	getLotteryListData, 
	getSystemBuyTimeMemBac
};
