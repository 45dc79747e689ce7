package app.ui;

/**
 * Splits the span [from, to] into rows whose heights follow the given weights, e.g. "18,1,18,1,20".
 * Row 0 is at the bottom (from), the last row at the top (to).
 */
public class RowLayout {

	final float[] edges;

	public RowLayout(String weightsCsv, float from, float to) {
		String[] parts = weightsCsv.split(",");
		float total = 0;
		for (String part : parts)
			total += Float.parseFloat(part.trim());

		edges = new float[parts.length + 1];
		edges[0] = from;
		float sum = 0;
		for (int i = 0; i < parts.length; i++) {
			sum += Float.parseFloat(parts[i].trim());
			edges[i + 1] = from + (to - from) * sum / total;
		}
	}

	// where row i starts
	public float rowY(int i) {
		return edges[i];
	}

	// where row i ends
	public float rowHeight(int i) {
		return edges[i + 1];
	}
}
