/*
 * Data holder pairing a header text with a list of hint items, both replaceable through setters.
 */
package ru.prilavex.trendsbrands;

import java.util.ArrayList;
import java.util.List;

public class HintsSetItem {
	private String headerText;
	private List<HintItem> listHintItems = new ArrayList<HintItem>();
	/**
	 * The list is stored as passed, replacing the empty default list.
	 */
	public HintsSetItem( String headerText,List<HintItem> listHintItems) {
		setListHintsItems(listHintItems);
		setHeaderText(headerText);
	}
	
	public String getHeaderText() {
		return headerText;
	}
	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}
	public List<HintItem> getListHintsItems() {
		return listHintItems;
	}
	public void setListHintsItems(List<HintItem> listHintItems) {
		this.listHintItems = listHintItems;
	}
	
}
