/*
 * Fetches a driving route through a list of coordinates from the Google Directions XML service and
 * flattens it into one point list. getRoute uses the first point as origin, the last as
 * destination and any middle points as waypoints, then parses the XML reply. getDirection walks
 * each step and adds its start location, its decoded polyline points and its end location, in that
 * order. Any failure along the way is logged and gives an empty list instead of an exception.
 */
package com.valmelia.booking.lib.network;

import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.utils.StringUtilities;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@Singleton
public class GoogleDirectionsClient {

	@Inject
	private OkHttpClient httpClient;

	public List<LatLng> getRoute(List<LatLng> latlngs) {
		try {
			String url = "http://maps.googleapis.com/maps/api/directions/xml?"
					+ "origin=" + latlngs.get(0).latitude + "," + latlngs.get(0).longitude
					+ "&destination=" + latlngs.get(latlngs.size() - 1).latitude + "," + latlngs
					.get(latlngs.size() - 1).longitude + "&sensor=false&units=metric&mode=driving";
			// With exactly two points there are no waypoints; with four, points 1 and 2 are joined
			// as "lat,lng|lat,lng" and URL-encoded as one parameter.
			if (latlngs.size() > 2) {
				url += "&waypoints=" + URLEncoder.encode(StringUtilities.join(latlngs
								.subList(1, latlngs.size() - 1), "|",
						input -> input.latitude + "," + input.longitude), "UTF-8");
			}

			Response response = httpClient.newCall(new Request.Builder().url(url).get().build()).execute();
			String responseString = response.body().string();

			Document doc = newDocumentBuilderFactory().newDocumentBuilder()
					.parse(new InputSource(new StringReader(responseString)));
			List<LatLng> directions = getDirection(doc);
			return directions;
		} catch (Exception e) {
			ApplicationLog.e(GoogleDirectionsClient.class.getName(), e.getMessage(), e);
		}
		return Collections.emptyList();
	}

	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turns off external entity and external DTD loading; if a parser does not support a
		// feature, setting it throws and that feature is skipped.
		String[] disabledFeatures = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd"
		};
		for (String feature : disabledFeatures) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser implementation
			}
		}
		factory.setExpandEntityReferences(false);
		return factory;
	}

	private ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> routePoints = new ArrayList<>();

		NodeList steps = doc.getElementsByTagName("step");

		for (int i = 0; i < steps.getLength(); i++) {
			NodeList stepChildren = steps.item(i).getChildNodes();
			// If a child is missing, getNodeIndex gives -1, item(-1) gives null, and the resulting
			// exception is caught in getRoute, which then returns an empty list.
			Node locationNode = stepChildren.item(getNodeIndex(stepChildren, "start_location"));
			routePoints.add(getPoint(locationNode));
			locationNode = stepChildren.item(getNodeIndex(stepChildren, "polyline"));
			NodeList locationListNode = locationNode.getChildNodes();
			Node nodeLatList = locationListNode.item(getNodeIndex(locationListNode, "points"));

			List<LatLng> polylinePoints = decodePoly(nodeLatList.getTextContent());
			for (int p = 0; p < polylinePoints.size(); p++)
				routePoints.add(polylinePoints.get(p));

			locationNode = stepChildren.item(getNodeIndex(stepChildren, "end_location"));
			routePoints.add(getPoint(locationNode));

		}

		return routePoints;
	}

	private LatLng getPoint(Node locationNode) {
		NodeList children = locationNode.getChildNodes();
		Node latNode = children.item(getNodeIndex(children, "lat"));
		Node lngNode = children.item(getNodeIndex(children, "lng"));
		return new LatLng(Double.parseDouble(latNode.getTextContent()), Double
				.parseDouble(lngNode.getTextContent()));
	}

	/**
	 * Returns the position of the first child with the given tag name, or -1 if none matches.
	 */
	private int getNodeIndex(NodeList nl, String nodename) {
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeName().equals(nodename))
				return i;
		}
		return -1;
	}

	// Decodes a Google encoded polyline string into a list of points
	private ArrayList<LatLng> decodePoly(String encoded) {

		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		// Each point is two variable-length values, latitude then longitude, stored as differences
		// from the previous point in units of 1e-5 degrees. Each character minus 63 carries 5
		// bits, low bits first, and a value of 0x20 or more means more characters follow.
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The low bit is the sign: an odd result means -(result/2)-1, so 3 decodes to -2 and 4
			// decodes to 2.
			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// The running sums are scaled back to degrees, so a sum of 3850000 gives 38.5.
			LatLng p = new LatLng((((double) lat / 1E5)), (((double) lng / 1E5)));
			poly.add(p);
		}

		return poly;
	}
}
