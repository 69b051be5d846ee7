/*
 * Holds four Gson-exposed lists of people: actors, directors, producers and writers, each with its
 * own type.
 */
package com.lannefen.types.people;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class People {
	@Expose
	public ArrayList<Actors> actors;
	@Expose
	public ArrayList<Directors> directors;
	@Expose
	public ArrayList<Producers> producers;
	@Expose
	public ArrayList<Writers> writers;
}
