/*
 * Lists the four kinds of search target as enum constants.
 */
package com.taldedor.player.data_access.structure;

public enum SearchType {
	contents,
	persons,
	subjects,
	tags,
}
