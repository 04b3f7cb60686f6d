// Stand-in for the xoso app's API server (the real PHP server can't be had): its own lottery
// companies and its own draw results, and how a bet's numbers are matched against them.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class Draws {
	record Company(String id, String name, String area) {}

	static final String[] AREAS = {"mien_nam", "mien_trung", "mien_bac"};

	/** Every company draws every day. The buy screens show at most four per area. */
	static final List<Company> COMPANIES = List.of(
			new Company("tphcm", "TP.HCM", "mien_nam"),
			new Company("dongthap", "Đồng Tháp", "mien_nam"),
			new Company("camau", "Cà Mau", "mien_nam"),
			new Company("bentre", "Bến Tre", "mien_nam"),
			new Company("danang", "Đà Nẵng", "mien_trung"),
			new Company("khanhhoa", "Khánh Hòa", "mien_trung"),
			new Company("hue", "Huế", "mien_trung"),
			new Company("hanoi", "Hà Nội", "mien_bac"));

	/** Prize rows {count, digits}, row 0 the special prize (giải đặc biệt), then giải 1, 2, ... */
	private static final int[][] SOUTH = {{1, 6}, {1, 5}, {1, 5}, {2, 5}, {7, 5}, {1, 4}, {3, 4}, {1, 3}, {1, 2}};
	private static final int[][] NORTH = {{1, 5}, {1, 5}, {2, 5}, {6, 5}, {4, 4}, {6, 4}, {3, 3}, {4, 2}};

	static List<Company> inArea(String area) {
		List<Company> r = new ArrayList<>();
		for (Company c : COMPANIES) if (c.area().equals(area)) r.add(c);
		return r;
	}

	static Company find(String idOrName) {
		for (Company c : COMPANIES) if (c.id().equals(idOrName) || c.name().equals(idOrName)) return c;
		return null;
	}

	/** The company's result on a date: prize rows of numbers, the same every time for the same pair. */
	static List<String[]> draw(Company c, String date) {
		Random rnd = new Random((c.id() + "|" + date).hashCode());
		List<String[]> rows = new ArrayList<>();
		for (int[] spec : c.area().equals("mien_bac") ? NORTH : SOUTH) {
			String[] row = new String[spec[0]];
			for (int i = 0; i < row.length; i++) {
				row[i] = String.format("%0" + spec[1] + "d", rnd.nextInt((int) Math.pow(10, spec[1])));
			}
			rows.add(row);
		}
		return rows;
	}

	static JsonArray giai(List<String[]> rows) {
		JsonArray a = new JsonArray();
		for (String[] row : rows) a.add(String.join(" ", row));
		return a;
	}

	/**
	 * A bought number hits a prize whose last digits (as many as the number has) equal it; prizes
	 * with fewer digits never hit. Head: the special prize. Last: the lowest prize row long enough
	 * (south 2D/3D/4D: giải 8/7/6, north: giải 7/6/5). All: every prize long enough. Each hit is
	 * listed once per matching prize, so Buy.getLotteryTotal pays it that often.
	 */
	static JsonObject hits(List<String[]> rows, JsonArray nums, boolean allOnly) {
		JsonArray head = new JsonArray(), last = new JsonArray(), all = new JsonArray();
		for (int n = 0; n < nums.size(); n++) {
			String num = nums.get(n).getAsString();
			if (!num.matches("\\d+")) continue;
			int lastRow = -1;
			for (int r = 0; r < rows.size(); r++) if (rows.get(r)[0].length() >= num.length()) lastRow = r;
			for (int r = 0; r < rows.size(); r++) {
				for (String prize : rows.get(r)) {
					if (prize.length() < num.length() || !prize.endsWith(num)) continue;
					all.add(num);
					if (!allOnly && r == 0) head.add(num);
					if (!allOnly && r == lastRow) last.add(num);
				}
			}
		}
		JsonObject o = new JsonObject();
		o.add("Head", head);
		o.add("Last", last);
		o.add("All", all);
		return o;
	}
}
