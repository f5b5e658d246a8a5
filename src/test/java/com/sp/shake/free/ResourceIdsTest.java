/*
 * Checks that every integer id in the generated R class that the resources define maps back to an
 * entry with its own name, so no two ids share a resource.
 */
package com.sp.shake.free;

import static com.sp.shake.free.TestHost.*;
import static org.junit.Assert.*;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	/** Every R.java id that res/ defines resolves to its own name, so nothing aliases. */
	@Test
	public void everyDefinedIdResolvesToItsOwnName() throws Exception {
		int resolved = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				// Styleable holds attribute indexes, not resource ids, so its int fields are
				// skipped along with any field that is not an int.
				if (field.getType() != int.class || type == R.styleable.class) {
					continue;
				}
				try {
					// Fields with no resource behind them throw NotFoundException and are passed
					// over; dots in entry names become underscores to match the field name.
					String name = app().getResources().getResourceEntryName(field.getInt(null));
					assertEquals(type.getSimpleName() + "." + field.getName(), field.getName(), name.replace('.', '_'));
					resolved++;
				} catch (Resources.NotFoundException e) {
				}
			}
		}
		// The count keeps the test from passing when nothing resolves at all.
		assertTrue(resolved > 250);
	}
}
