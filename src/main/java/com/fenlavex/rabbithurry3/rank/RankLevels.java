/*
 * Fifteen ascending scores, one for each rank index from 0 to 14, with the steps between them
 * widening from 10 to 50.
 */
package com.fenlavex.rabbithurry3.rank;

/**
 * The score needed for each rank icon, from liebing (0) up to shangjiang (14). Scores count the
 * floors passed in one game.
 */
public final class RankLevels {
	public static final int[] thresholds = {
		0, 10, 20, 30, 40, 50, 65, 80, 95, 110, 130, 150, 175, 200, 250
	};
}
