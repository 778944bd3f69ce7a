package com.lantebex.soundlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.lantebex.AppTestBase;
import com.lantebex.myapp.MyApplication;

import org.junit.Test;

/** CursorFilter through the real list adapter: only a new cursor from the query replaces the shown one. */
public class CursorFilterTest extends AppTestBase {
	private int published;

	private void filter(SoundCursorAdapter adapter) throws InterruptedException {
		// -1 marks that nothing is published yet.
		published = -1;
		adapter.getFilter().filter("g", count -> published = count);
		// Filtering runs off the main thread. This waits up to 5 s (500 × 10 ms), running the
		// looper so the result is published.
		for (int i = 0; i < 500 && published < 0; i++) {
			Thread.sleep(10);
			idle(0);
		}
		assertTrue(published >= 0);
	}

	@Test
	public void filteringPublishesOnlyANewCursor() throws Exception {
		start();
		SoundCursorAdapter adapter = MyApplication.soundAdapter;
		Cursor shown = adapter.getCursor();
		// no provider: the query answers the shown cursor, which stays shown and open
		filter(adapter);
		// The shown cursor has 3 rows, and the all-sounds cursor has 16.
		assertEquals(3, published);
		assertSame(shown, adapter.getCursor());
		// a provider that finds no cursor publishes nothing
		adapter.filterQueryProvider = constraint -> null;
		filter(adapter);
		assertSame(shown, adapter.getCursor());
		assertFalse(shown.isClosed());
		// a new cursor replaces the shown one, which is closed
		Cursor all = MyApplication.soundDatabase.getAllSoundsCursor();
		adapter.filterQueryProvider = constraint -> all;
		filter(adapter);
		assertEquals(16, published);
		assertSame(all, adapter.getCursor());
		assertTrue(shown.isClosed());
		assertEquals(16, adapter.getCount());
	}
}
