package com.fenletro.cloud.custom.view;

import static org.junit.Assert.assertEquals;

import com.fenletro.cloud.bean.GridItem;
import com.fenletro.cloud.bean.GridItemOld;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_msg;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.DateComparator;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.IndexComparator;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.YMDComparator;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.YMDComparatorOld;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The orderings that the record screens sort their days, indices and items with. */
public class RecordOrderingTest {

	@Test
	public void daysGoNewestFirstAndIndicesUp() {
		List<Long> days = new ArrayList<Long>(Arrays.asList(86400000L, 3 * 86400000L, 2 * 86400000L));
		Collections.sort(days, new DateComparator());
		assertEquals(Arrays.asList(3 * 86400000L, 2 * 86400000L, 86400000L), days);

		List<Integer> indices = new ArrayList<Integer>(Arrays.asList(2, 0, 1));
		Collections.sort(indices, new IndexComparator());
		assertEquals(Arrays.asList(0, 1, 2), indices);
	}

	@Test
	public void itemsGoByDayNewestFirstKeepingTheirOrderWithinADay() {
		mcld_cls_segs a = new mcld_cls_segs(), b = new mcld_cls_segs(), c = new mcld_cls_segs();
		List<GridItem> items = new ArrayList<GridItem>(Arrays.asList(new GridItem(a, "2026-11-30"),
				new GridItem(b, "2026-12-01"), new GridItem(c, "2026-11-30")));
		Collections.sort(items, new YMDComparator());
		assertEquals(b, items.get(0).getMcld_cls_segs());
		assertEquals(a, items.get(1).getMcld_cls_segs());
		assertEquals(c, items.get(2).getMcld_cls_segs());

		mcld_msg old = new mcld_msg(), recent = new mcld_msg();
		List<GridItemOld> messages = new ArrayList<GridItemOld>(Arrays.asList(new GridItemOld(old, "2025-01-09"),
				new GridItemOld(recent, "2025-10-01")));
		Collections.sort(messages, new YMDComparatorOld());
		assertEquals(recent, messages.get(0).getMcld_msg());
	}
}
