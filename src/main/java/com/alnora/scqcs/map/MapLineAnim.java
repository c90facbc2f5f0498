package com.alnora.scqcs.map;

import com.alnora.scqcs.service.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * The animated walk along a line (a route, or a footprint line): a marker goes from point to point
 * of the data source and halts at each stop point, a point that carries a tag (a spot, or a trace
 * action). The map layout moves the marker (mapLineAnimStart) and calls autoCompNextPoint when a
 * segment is done; at a stop it sets the spot index to the stop + 1 and the walk goes on with
 * startLineAnimate once the spot's audio or the action's window is done.
 * startIndex is the point the marker is heading to, stopIndex the stop that ends the current run,
 * and spotIndex the stop of the current run (stop + 1 once it is reached, -1 before the first run).
 */
public class MapLineAnim {
	private IMapAction mapAction;
	private AbstractMapLayout mapLayout;
	private List<GeoCoordinate> dataSource = new ArrayList<GeoCoordinate>();
	private Object marker = null;
	private Object markerCircle = null;
	private boolean stop = true;
	private int startIndex = 0;
	private int stopIndex = 0;
	private int spotIndex = -1;

	public MapLineAnim(IMapAction mapAction, AbstractMapLayout mapLayout) {
		this.mapAction = mapAction;
		this.mapLayout = mapLayout;
	}

	/**
	 * The list is held, not copied, so changes to it change the walk. All indexes reset, so the
	 * next start begins at the first point.
	 */
	public void init(List<GeoCoordinate> dataSource) {
		this.dataSource = dataSource;
		stop = true;
		startIndex = 0;
		stopIndex = 0;
		spotIndex = -1;
	}

	public Object getMarker() {
		return marker;
	}

	public void setMarker(Object marker) {
		this.marker = marker;
	}

	public void setMarkerCircle(Object markerCircle) {
		this.markerCircle = markerCircle;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getStopIndex() {
		return stopIndex;
	}

	public int getSpotIndex() {
		return spotIndex;
	}

	public void setSpotIndex(int spotIndex) {
		this.spotIndex = spotIndex;
	}

	/**
	 * The point the marker is heading to.
	 */
	public GeoCoordinate getCoord() {
		return getCoord(startIndex);
	}

	public GeoCoordinate getCoord(int index) {
		// An index outside the list gives null instead of throwing.
		if (index < 0 || index >= dataSource.size()) {
			return null;
		}
		return dataSource.get(index);
	}

	/**
	 * True while the marker is on the last segment of the run, heading to the stop.
	 */
	public boolean isTarget() {
		return startIndex == stopIndex;
	}

	/**
	 * Indexes of the stop points in the data source.
	 */
	public ArrayList<Integer> getLinePointIndex() {
		ArrayList<Integer> pointIndex = new ArrayList<Integer>();
		for (int i = 0; i < dataSource.size(); i++) {
			// A stop point is any point whose tag is not null.
			if (dataSource.get(i).getTag() != null) {
				pointIndex.add(i);
			}
		}
		return pointIndex;
	}

	/**
	 * The segment to startIndex is done: the marker heads to the next point.
	 */
	public void autoCompNextPoint() {
		// Past the last point, getCoord gives null.
		startIndex++;
		mapLayout.mapLineAnimStart(getCoord(startIndex));
	}

	public void autoAnimateStop() {
		stop = true;
	}

	/**
	 * Starts the walk from its first point: the marker is put back there and the first run goes to
	 * the first stop.
	 */
	public void startForApp() {
		// With no tagged point, nothing starts and the stop flag is left as it was.
		int first = nextStop(0);
		if (first == -1) {
			return;
		}
		stop = false;
		mapLayout.mapLineChangePoint(getCoord(0));
		startIndex = 0;
		stopIndex = first;
		// spotIndex equals the stop, not stop + 1, so startLineAnimate does nothing until the
		// layout marks the arrival.
		spotIndex = first;
		mapAction.footAnimEvent(1);
		mapLayout.mapLineAnimStart(getCoord(startIndex));
	}

	/**
	 * Resumes a paused walk: at a reached stop the next run starts, otherwise the marker goes on to
	 * the point it was heading to.
	 */
	public void startForApp2() {
		stop = false;
		// spotIndex goes above stopIndex only once the layout has set it to stop + 1 on arrival.
		if (spotIndex > stopIndex) {
			startLineAnimate();
		} else {
			mapAction.footAnimEvent(1);
			mapLayout.mapLineAnimStart(getCoord(startIndex));
		}
	}

	/**
	 * Goes on from the reached stop to the next one. After the last stop the walk ends (event 3)
	 * and the next start begins again from the first point.
	 */
	public void startLineAnimate() {
		// A paused walk, or a run whose stop is not reached yet, does not advance.
		if (stop || spotIndex <= stopIndex) {
			return;
		}
		int next = nextStop(spotIndex);
		if (next == -1) {
			stop = true;
			// -1 makes currentStop report the first point again.
			spotIndex = -1;
			mapAction.footAnimEvent(3);
			return;
		}
		// spotIndex is the reached stop + 1 here. With stops at 2 and 5, reaching 2 gives spot 3,
		// and the run then goes 3 to 5 with start 3, stop 5, spot 5.
		startIndex = spotIndex;
		stopIndex = next;
		spotIndex = next;
		mapAction.footAnimEvent(1);
		mapLayout.mapLineAnimStart(getCoord(startIndex));
	}

	/**
	 * Jumps to the stop after the current one (the current one again at the end).
	 */
	public void jumpToNextForApp() {
		int current = currentStop();
		// The search starts at current + 1 so the current stop itself is skipped. Before any run,
		// current is 0, so it starts at point 1.
		int next = nextStop(current + 1);
		if (next == -1) {
			next = current;
		}
		jumpTo(next);
	}

	/**
	 * Jumps to the stop before the current one (the first stop at the start).
	 */
	public void jumpToLastForApp() {
		int current = currentStop();
		int last = -1;
		// Scans back for the nearest tagged point before the current stop.
		for (int i = current - 1; i >= 0; i--) {
			if (dataSource.get(i).getTag() != null) {
				last = i;
				break;
			}
		}
		if (last == -1) {
			last = nextStop(0);
		}
		jumpTo(last);
	}

	/**
	 * The marker is put on the stop, and its arrival there is played.
	 */
	private void jumpTo(int index) {
		// An index of -1 (no stop at all) does nothing.
		if (getCoord(index) == null) {
			return;
		}
		stop = false;
		// All three set to the stop make isTarget true at once, so the single animate call is the
		// last segment of the run.
		startIndex = index;
		stopIndex = index;
		spotIndex = index;
		// The marker is moved onto the stop first, then animated to the same point, so only the
		// arrival plays.
		mapLayout.mapLineChangePoint(getCoord(index));
		mapLayout.mapLineAnimStart(getCoord(index));
	}

	/**
	 * The stop the marker stands at or last reached; the first point before any run.
	 */
	private int currentStop() {
		if (spotIndex == -1) {
			return 0;
		}
		return stopIndex;
	}

	/**
	 * The first stop point at or after index, -1 when there is none.
	 */
	private int nextStop(int index) {
		// A negative index is searched from 0.
		for (int i = Math.max(index, 0); i < dataSource.size(); i++) {
			if (dataSource.get(i).getTag() != null) {
				return i;
			}
		}
		return -1;
	}
}
