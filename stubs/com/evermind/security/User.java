// Stand-in for the application server's com.evermind.security.User: a principal with a name and a password.
package com.evermind.security;

import java.security.Principal;

public class User implements Principal {
	private final String name;
	private String password;

	public User(String name, String password) {
		this.name = name;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
