package ch.zvv.nachtzuschlag.utils;

import com.ixtaren.android.model.Tip;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TipsFilter {

	/**
	 * Sorts in place by creation date: oldest first when ascending, else newest first.
	 */
	public static void orderByDate(List<Tip> tips, final boolean ascending) {
		Collections.sort(tips, new Comparator<Tip>() {
			public int compare(Tip left, Tip right) {
				int result = left.getCreatedAt().compareTo(right.getCreatedAt());
				return ascending ? result : -result;
			}
		});
	}
}
