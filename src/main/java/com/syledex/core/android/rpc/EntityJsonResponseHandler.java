package com.syledex.core.android.rpc;

import com.syledex.core.android.lang.entity.Entity;
import com.syledex.core.android.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Processes JSON response and outputs one or more entities.
 * 
 * @param <E> entity class
 * 
 * @see #getParsedItems()
 * @see #getCurrentItem()
 */
public abstract class EntityJsonResponseHandler<E extends Entity> extends JsonResponseHandler {

	private static final String TAG = EntityJsonResponseHandler.class.getName();

	private E currentItem;

	private List<E> parsedItems;

	private EntityParser<E> parser;

	/**
	 * A null parser fails here rather than on the first record.
	 */
	public EntityJsonResponseHandler(EntityParser<E> parser) {
		super();
		if (parser == null) {
			throw new IllegalArgumentException("EntityParser can not be null");
		}
		this.parser = parser;
	}

	/**
	 * Parsing runs inside this constructor, before a subclass constructor body, so subclass fields
	 * set there are not yet assigned when createNewItemInstance runs.
	 */
	public EntityJsonResponseHandler(String response, EntityParser<E> parser) {
		this(parser);
		parse(response);
	}

	/**
	 * A missing or empty id leaves the entity id null; a non-numeric id makes getInt throw and
	 * aborts the parse.
	 */
	private void parseEntityId(E entity, JSONObject json) throws Exception {
		if (json.has("id")) {
			String idStr = json.getString("id");
			if (isNotEmpty(idStr)) {
				int id = json.getInt("id");
				LogUtils.d(TAG, "Entity id: " + id);
				entity.setId(id);
			}
		}
	}

	/**
	 * Invoked before starting parsing current {@code JSONObject} record.
	 * 
	 * @return new entity instance
	 */
	protected abstract E createNewItemInstance();

	/**
	 * Returns parsed entity. Call this method on {@link EntityParser#process(JSONObject, Object)}
	 * 
	 * @return entity instance
	 */
	public E getCurrentItem() {
		return currentItem;
	}

	public List<E> getParsedItems() {
		return parsedItems;
	}

	@Override
	public void parseRecord(JSONObject json) throws Exception {
		// Only currentItem is set; parsedItems is left as it was.
		currentItem = createNewItemInstance();
		parseEntityId(currentItem, json);
		// The id is set before process, so the parser can read or overwrite it.
		parser.process(json, currentItem);
	}

	@Override
	public void parseRecordset(JSONArray json) throws Exception {
		// Each recordset replaces the list; an empty array gives an empty list, and a failing item
		// throws with the list holding only the earlier items.
		parsedItems = new ArrayList<E>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject item = json.getJSONObject(i);
			currentItem = createNewItemInstance();
			parseEntityId(currentItem, item);
			parser.process(item, currentItem);
			parsedItems.add(currentItem);
		}
	}

	/**
	 * Business logic parser.
	 * 
	 * @param <E> entity class
	 */
	public abstract static class EntityParser<E> {

		/**
		 * Parses {@link JSONObject} to create a business object.
		 * 
		 * @param result
		 *            The Json element that was parsed
		 * @param entity
		 *            The entity to fill
		 * 
		 * @throws Exception
		 *             on parse failure
		 * 
		 */
		public void process(JSONObject result, E entity) throws Exception {
			// To be overridden
		}
	}

}
