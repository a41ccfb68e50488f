/*
 * Declares get, save, update and delete for Notification, plus getAll, listing notifications for
 * one socket ID.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.notification.Notification;

import java.util.List;

public interface
	NotificationDAO 
{
	public Notification
		get(Integer id);
    
    public List
        getAll(Integer socketId);
	
	public Notification
		save(Notification n);
	
	public Notification
		update(Notification n);
	
	public void
		delete(Notification n);
}
