package com.torlavex.tauintegration.utils;

import java.util.UUID;

/**
 * A fresh, random GUID for the definitions in .u2 files.
 */
public class RandomGUID
{
	/**
	 * Created once per instance, so repeated toString calls on the same object return the same
	 * value.
	 */
	private final String guid = UUID.randomUUID().toString();

	public String toString()
	{
		return guid;
	}
}
