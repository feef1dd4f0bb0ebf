// Stand-in for the application server's com.evermind.security.RoleManager: users and their roles, kept in memory.
package com.evermind.security;

import java.io.IOException;
import java.security.Principal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RoleManager {
	private final Map<String, User> users = new HashMap<>();
	private final Map<Principal, Set<String>> roles = new HashMap<>();

	public Principal getPrincipal(String name) {
		return users.get(name);
	}

	public Principal createPrincipal(String name, String password) {
		User user = new User(name, password);
		users.put(name, user);
		return user;
	}

	public void addToRole(Principal principal, String role) {
		roles.computeIfAbsent(principal, p -> new HashSet<>()).add(role);
	}

	public boolean isPrincipalInRole(Principal principal, String role) {
		return roles.containsKey(principal) && roles.get(principal).contains(role);
	}

	public void remove(Principal principal) {
		users.values().remove(principal);
		roles.remove(principal);
	}

	// Everything is kept in memory: there is nothing to write.
	public void store() throws IOException {
	}
}
