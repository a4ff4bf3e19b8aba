/*
 * Serializable base for model objects with an optional Integer id; equals and hashCode compare by
 * id when both sides have one.
 */
package com.syledex.core.android.lang.entity;

import java.io.Serializable;

public class Entity implements Serializable {

	private Integer id;

	public Entity() {
		super();
	}

	public Entity(Integer id) {
		super();
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj instanceof Entity) {
			Entity castObj = (Entity) obj;
			// With either id null this falls back to identity, so two entities without ids are
			// equal only when they are the same object.
			if (id == null || castObj.getId() == null) {
				isEqual = super.equals(obj);
			} else {
				isEqual = id.equals(castObj.getId());
			}
		}
		return isEqual;
	}

	public Integer getId() {
		return id;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : super.hashCode();
	}

	/**
	 * Changing the id changes hashCode, so an entity held in a hash-based collection should not
	 * have its id reset.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

}
