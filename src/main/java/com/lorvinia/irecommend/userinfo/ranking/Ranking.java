/*
 * Holds the RankingElement rows for the ranking list; starts empty, and setList stores the given
 * list reference in place of it.
 */
package com.lorvinia.irecommend.userinfo.ranking;

import java.util.ArrayList;

public class Ranking {
	private ArrayList<RankingElement> list;
	
	public Ranking(){
		list = new ArrayList<RankingElement>();
	}
	
	public void setList(ArrayList<RankingElement> list) {
		this.list = list;
	}
	
	public ArrayList<RankingElement> getList() {
		return list;
	}	
	
	
}
