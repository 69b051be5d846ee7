/*
 * Builds an actor record by reading the child elements of one Actor element from a pull parser,
 * keeping id, name, role, image and sort order in plain fields with getters and setters. The
 * constructor consumes events up to the matching Actor end tag.
 */
package com.lannefen.objects;

import com.lannefen.Logger;

import org.xmlpull.v1.XmlPullParser;

public class Actor {
	
	private static final String ACTOR = "Actor";
	private static final String ID = "id";
	private static final String NAME = "Name";
	private static final String ROLE = "Role";
	private static final String IMAGE = "Image";
	private static final String SORT_ORDER = "SortOrder";
	
	private int id;
	private int sortOrder;
	private String name;
	private String role;
	private String image;
	
	/**
	 * For each recognised start tag it steps once to the text event and reads it, and the next()
	 * at the bottom then moves on. Unknown tags are skipped. A failure outside SortOrder is
	 * printed and ends the loop, so fields after it stay unset.
	 */
	public Actor(XmlPullParser xpp) {
		
		boolean end = false;
		try {
			while( (!end) && (XmlPullParser.END_DOCUMENT != xpp.getEventType()) ) {
				String tag = xpp.getName();
				
				if (XmlPullParser.START_TAG == xpp.getEventType()) {
					
					if (tag.equals(ID)) {
						xpp.next();
						setId(Integer.parseInt(xpp.getText()));
					}
					else if (tag.equals(NAME)) {
						xpp.next();
						setName(xpp.getText());
					}
					else if (tag.equals(ROLE)) {
						xpp.next();
						setRole(xpp.getText());
					}
					else if (tag.equals(IMAGE)) {						
						xpp.next();
						// Image text is a relative path, so a fixed base address is put in front
						// of it before storing.
						setImage("http://www.thetvdb.com/banners/" + xpp.getText());
					}
					else if (tag.equals(SORT_ORDER)) {
						// SortOrder errors are logged and skipped so the remaining children still
						// parse, and sortOrder stays 0.
						try {
							xpp.next();
							setSortOrder(Integer.parseInt(xpp.getText()));
						}
						catch (Exception e) {
							Logger.l(e);
						}
					}
				}
				else if (XmlPullParser.END_TAG == xpp.getEventType()) {
					if (tag.equals(ACTOR)) {
						end = true;
					}
				}
				
				// Once the Actor end tag is found the parser is not advanced, so it stays on that
				// tag for the caller.
				if (!end) {
					xpp.next();
				}
				
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
	
}
