/*
 * Remote interface that clients use to create accounts, check whether they exist and what roles
 * they hold, read or change passwords, and mail credentials. Calls cross the container boundary,
 * so every method may throw RemoteException.
 */
package com.cylerix.util.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.mail.internet.AddressException;

public interface UserManager extends EJBObject {
	public void updateUser(String username, String password) throws RemoteException;
	public boolean isUserInRole(String username,String role) throws RemoteException;
	public void addUser(String username,String password,String role) throws CreateException, RemoteException;
	public String getPassword(String username) throws NoSuchMethodException, RemoteException;
	/**
	 * The bean's matching method generates an 8-character letters-and-digits password itself.
	 */
	public void addUser(String username, String role) throws CreateException, RemoteException;
	public boolean exists(String username) throws RemoteException;
	public boolean sendReminder(String username, String title, String message) throws RemoteException, AddressException;
	/**
	 * True once the bean has created a new account since the current transaction began.
	 */
	public boolean isUserAdded() throws RemoteException;
}
