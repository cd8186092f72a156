/*
 * Serializable reply holding an int errcode and a nested Data record with head, name, nick, openid
 * and a token.
 */
package com.solrarex.mycircle.entity;

import java.io.Serializable;

public class TXUseInfoList implements Serializable {

	private int errcode;
	private Data data;

	public int getErrcode() {
		return errcode;
	}

	public Data getData() {
		return data;
	}

	/**
	 * Static nested class, so a Data can exist without an outer instance; its first four fields
	 * are read-only here and the token is write-only.
	 */
	public static class Data implements Serializable {

		private String head;
		private String name;
		private String nick;
		private String openid;
		private String accessToken;

		public String getHead() {
			return head;
		}

		public String getName() {
			return name;
		}

		public String getNick() {
			return nick;
		}

		public String getOpenid() {
			return openid;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}
	}
}
