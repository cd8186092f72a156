// Reads res/raw/citylist: <citylist><state name="广东省" code="44"><city name="广州市" code="4401"/>...</state>...</citylist> (code optional; 北京市, 上海市, 天津市, 重庆市, 香港, 澳门 need no <city>)
package com.solrarex.mycircle.util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.solrarex.mycircle.entity.CityBean;

/**
 * SAX handler for the bundled city list: getList() gives the provinces in file order, each with
 * its cities in getCityList().
 */
public class CityParseHandler extends DefaultHandler {

	private List<CityBean> list = new ArrayList<CityBean>();
	private List<CityBean> cities;

	public List<CityBean> getList() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Parsers without namespace support give an empty localName and put the tag in qName.
		String tag = localName.length() > 0 ? localName : qName;
		// A missing code attribute becomes an empty string rather than null.
		String code = attributes.getValue("code") == null ? "" : attributes.getValue("code");
		if (tag.equals("state")) {
			CityBean state = new CityBean(attributes.getValue("name"), code);
			// Cities that follow belong to this state until the next state starts.
			cities = new ArrayList<CityBean>();
			state.setCityList(cities);
			list.add(state);
		} else if (tag.equals("city") && cities != null) {
			cities.add(new CityBean(attributes.getValue("name"), code));
		}
	}
}
