/*
 * Home interface whose create() hands a client a new UserManager reference.
 */
package com.cylerix.util.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface UserManagerHome extends EJBHome {
	public UserManager create() throws RemoteException, CreateException;
}
