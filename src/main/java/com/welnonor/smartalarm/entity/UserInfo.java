/*
 * Serializable holder for a login profile: server name and address, port, user name, the
 * passwordName value, an id and two flags for SIM binding and domain login. The two field
 * constructors fill different fields, so a caller picks one by whether it has a port or a
 * domain-login choice.
 */
package com.welnonor.smartalarm.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private int id;
	private String serverName;
	private String userName;
	private String passwordName;
	private String serverAddress;
	private String port;
	private boolean isBindSIM; // 是否绑定sim卡标识
	private boolean isDomainLogin; // 是否使用域名登陆

	public int getId() {
		return id;
	}

	public String getPasswordName() {
		return passwordName;
	}

	public String getPort() {
		return port;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public String getServerName() {
		return serverName;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isBindSIM() {
		return isBindSIM;
	}

	public boolean isDomainLogin() {
		return isDomainLogin;
	}

	public void setBindSIM(boolean isBindSIM) {
		this.isBindSIM = isBindSIM;
	}

	public void setDomainLogin(boolean isDomainLogin) {
		this.isDomainLogin = isDomainLogin;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPasswordName(String passwordName) {
		this.passwordName = passwordName;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public UserInfo() {
		super();
	}

	/**
	 * Sets port and the SIM flag; isDomainLogin stays false and id stays 0 until set.
	 */
	public UserInfo(String serverName, String userName, String passwordName,
			String serverAddress, String port, boolean isBindSIM) {
		super();
		this.serverName = serverName;
		this.userName = userName;
		this.passwordName = passwordName;
		this.serverAddress = serverAddress;
		this.port = port;
		this.isBindSIM = isBindSIM;
	}

	/**
	 * Sets the domain-login flag but not port, which stays null, and id stays 0. The last two
	 * booleans are SIM binding and then domain login, so swapping them still compiles.
	 */
	public UserInfo(String serverName, String userName, String passwordName,
			String serverAddress, boolean isBindSIM, boolean isDomainLogin) {
		super();
		this.serverName = serverName;
		this.userName = userName;
		this.passwordName = passwordName;
		this.serverAddress = serverAddress;
		this.isBindSIM = isBindSIM;
		this.isDomainLogin = isDomainLogin;
	}
}
