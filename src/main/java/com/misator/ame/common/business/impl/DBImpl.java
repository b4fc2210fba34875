package com.misator.ame.common.business.impl;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.transaction.annotation.Transactional;

/**
 * db impl
 *
 * @param <Entity>
 *            entity
 */
public abstract class DBImpl<Entity> {
	/**
	 * session factory
	 */
	protected SessionFactory sessionFactory;
	/**
	 * entity type
	 */
	Class<Entity> entityType = null;

	/**
	 * 构造函数
	 *
	 * @param clazz
	 *            entity
	 */
	public DBImpl(final Class<Entity> clazz) {
		this.entityType = clazz;
	}

	/**
	 * Leaves entityType null. setEntityType must be called before any query, because every method
	 * passes entityType to the session.
	 */
	public DBImpl() {
	}

	public Class<Entity> getEntityType() {
		return entityType;
	}

	public void setEntityType(Class<Entity> t) {
		this.entityType = t;
	}

	/**
	 * get
	 * 
	 * @param id
	 *            id
	 * @return entity
	 */
	@Transactional
	public Entity getById(final Serializable id) {
		// Session.get returns null when no row has this id.
		return (Entity) sessionFactory.getCurrentSession().get(entityType, id);
	}

	/**
	 * update
	 *
	 * @param e
	 *            exp
	 */
	@Transactional
	public void update(final Entity e) {
		sessionFactory.getCurrentSession().update(e);
	}

	/**
	 * save
	 * 
	 * @param e
	 *            exp
	 * @return s
	 */
	@Transactional
	public Serializable save(final Entity e) {
		return sessionFactory.getCurrentSession().save(e);
	}

	/**
	 * get all
	 * 
	 * @return entities
	 */
	@SuppressWarnings("unchecked")
	public List<Entity> getAll() {
		// This method, getByProperty, evict and flush carry no @Transactional. They need a current
		// session already opened by the caller's transaction.
		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(
				entityType);
		return criteria.list();
	}

	/**
	 * delete
	 *
	 * @param e
	 *            exp
	 */
	@Transactional
	public void delete(final Entity e) {
		sessionFactory.getCurrentSession().delete(e);
	}

	/**
	 * evict
	 * 
	 * @param e
	 *            exp
	 */
	public void evict(final Entity e) {
		sessionFactory.getCurrentSession().evict(e);
	}

	/**
	 * flush
	 */
	public void flush() {
		sessionFactory.getCurrentSession().flush();
	}

	/**
	 * get by property
	 * 
	 * @param propertyName
	 *            name
	 * @param propertyValue
	 *            value
	 * @return entities
	 */
	@SuppressWarnings("unchecked")
	public List<Entity> getByProperty(final String propertyName,
			final Object propertyValue) {
		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(
				entityType);
		// propertyName is the mapped entity property, not the column name.
		criteria.add(Restrictions.eq(propertyName, propertyValue));
		return criteria.list();
	}

	/**
	 * 获取表的行数
	 * 
	 * @return 行数
	 */
	@Transactional
	public Long getSize() {
		// A row-count projection over all rows of entityType, returned as a single Long.
		return (Long) sessionFactory.getCurrentSession()
				.createCriteria(entityType)
				.setProjection(Projections.rowCount()).uniqueResult();
	}
}
