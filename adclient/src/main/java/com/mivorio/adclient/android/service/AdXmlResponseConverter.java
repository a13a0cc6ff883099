/*
 * Parses the ad API's XML answer into an AdResponse holding its status, error messages, batch id
 * and ads. getAdResponse parses the whole string with the DOM parser, checks the root and status,
 * reads the errors, then builds one Ad per ad element. Any exception on the way, from bad XML to a
 * missing number, is caught and returned as a parse error response instead of being thrown.
 */
package com.mivorio.adclient.android.service;

import android.util.Log;

import com.mivorio.adclient.android.data.Ad;
import com.mivorio.adclient.android.data.AdResponse;
import com.mivorio.adclient.android.data.ErrorMessage;
import com.mivorio.adclient.android.data.Image;
import com.mivorio.adclient.android.data.Status;
import com.mivorio.adclient.android.data.Text;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the ad API's XML answer:
 * <pre>
 * &lt;adresponse batchid="..."&gt;
 *   &lt;status code="success|failure"&gt;&lt;error code="..."&gt;message&lt;/error&gt;&lt;/status&gt;
 *   &lt;ad id="..." type="banner" impressions="3" expires="seconds to live"&gt;
 *     &lt;image url="..." width="320" height="50" alt="..."/&gt;
 *     &lt;text headline="..."&gt;body&lt;/text&gt;
 *     &lt;click url="..."/&gt;
 *   &lt;/ad&gt;
 * &lt;/adresponse&gt;
 * </pre>
 */
public class AdXmlResponseConverter {

	/**
	 * @return the ads and status of the answer, or a parse error response when it can't be read
	 */
	public static AdResponse getAdResponse(String xml) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("utf-8")));
			Element root = doc.getDocumentElement();
			Element statusElement = child(root, "status");
			// A wrong root name or a missing status throws into the catch below, so the caller
			// gets a parse error response.
			if (!"adresponse".equals(root.getTagName()) || statusElement == null)
				throw new InvalidAdResponseException("no adresponse status");

			List<ErrorMessage> errors = new ArrayList<ErrorMessage>();
			NodeList errorNodes = statusElement.getElementsByTagName("error");
			for (int i = 0; i < errorNodes.getLength(); i++) {
				Element error = (Element) errorNodes.item(i);
				// The element's text serves as both the message and the default message.
				errors.add(new ErrorMessage(error.getAttribute("code"), error.getTextContent(), error.getTextContent()));
			}
			Status status = new Status(statusElement.getAttribute("code"), errors);
			// Without a batchid attribute the batch id is null, not the empty string getAttribute
			// returns for a missing attribute.
			String batchId = root.hasAttribute("batchid") ? root.getAttribute("batchid") : null;
			AdResponse adResponse = new AdResponse(null, status, batchId);

			// One timestamp for the whole answer, so every expiry counts from the same moment:
			// expires="60" gives now + 60000 ms.
			long now = System.currentTimeMillis();
			NodeList adNodes = root.getElementsByTagName("ad");
			for (int i = 0; i < adNodes.getLength(); i++) {
				Element ad = (Element) adNodes.item(i);
				Image image = null;
				Element img = child(ad, "image");
				// A missing or non-numeric width or height makes parseInt throw, turning the whole
				// answer into a parse error.
				if (img != null)
					image = new Image(img.getAttribute("url"), Integer.parseInt(img.getAttribute("width")),
							Integer.parseInt(img.getAttribute("height")), img.getAttribute("alt"));
				Text text = null;
				Element txt = child(ad, "text");
				if (txt != null)
					text = new Text(txt.getTextContent(), txt.getAttribute("headline"));
				Element click = child(ad, "click");
				// An ad needs an image or text; one with neither rejects the whole answer, and any
				// ads already added are dropped with it.
				if (image == null && text == null)
					throw new InvalidAdResponseException("ad without content");
				adResponse.addAd(new Ad(ad.getAttribute("id"), ad.getAttribute("type"),
						Integer.parseInt(ad.getAttribute("impressions")),
						now + Long.parseLong(ad.getAttribute("expires")) * 1000,
						image, text, click == null ? null : click.getAttribute("url")));
			}
			return adResponse;
		} catch (Exception e) {
			Log.e("QuattroWirelessSDK/2.1", "Invalid ad response: " + e.getMessage());
			return AdResponse.createParseErrorAdReseponse("Invalid ad response: " + e.getMessage());
		}
	}

	// First child element with the given name, or null
	private static Element child(Element parent, String name) {
		// Searches every depth below parent, not only direct children, and takes the first match
		// in document order.
		NodeList nodes = parent.getElementsByTagName(name);
		return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
	}
}
