/*
 * Maps each comparison kind onto one ORMLite Where operator, so that a DBCondition can add itself
 * to a query that is being built. Each constant wraps the condition's content in a SelectArg,
 * which binds the value as a statement argument instead of pasting it into the SQL text. It then
 * returns the Where so the caller can keep chaining. DBDAO picks the constant from the condition's
 * conditionType and decides on its own whether an and() goes before it.
 */
package de.priradex.abcore.database;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public enum DBConditionType
{
	EQUALS
	{
		@Override
		Where addWhere(Where where, DBCondition dbCondition) throws SQLException
		{
			SelectArg argument = new SelectArg(dbCondition.content);
			return where.eq(dbCondition.column, argument);
		}
	},
	NOT_EQUALS
	{
		@Override
		Where addWhere(Where where, DBCondition dbCondition) throws SQLException
		{
			SelectArg argument = new SelectArg(dbCondition.content);
			return where.ne(dbCondition.column, argument);
		}
	},
	GREATER_OR_EQUALS
	{
		@Override
		Where addWhere(Where where, DBCondition dbCondition) throws SQLException
		{
			SelectArg argument = new SelectArg(dbCondition.content);
			return where.ge(dbCondition.column, argument);
		}
	},
	GREATER
	{
		@Override
		Where addWhere(Where where, DBCondition dbCondition) throws SQLException
		{
			SelectArg argument = new SelectArg(dbCondition.content);
			return where.gt(dbCondition.column, argument);
		}
	},
	LOWER
	{
		@Override
		Where addWhere(Where where, DBCondition dbCondition) throws SQLException
		{
			SelectArg argument = new SelectArg(dbCondition.content);
			return where.lt(dbCondition.column, argument);
		}
	},
	LOWER_OR_EQUALS
	{
		@Override
		Where addWhere(Where where, DBCondition dbCondition) throws SQLException
		{
			SelectArg argument = new SelectArg(dbCondition.content);
			return where.le(dbCondition.column, argument);
		}
	},
	/**
	 * The content is handed to like() exactly as given, so any SQL wildcard characters must
	 * already be part of the value.
	 */
	LIKE
	{
		@Override
		Where addWhere(Where where, DBCondition dbCondition) throws SQLException
		{
			SelectArg argument = new SelectArg(dbCondition.content);
			return where.like(dbCondition.column, argument);
		}
	};

	/**
	 * This is package-private, so only code in this package, such as DBDAO, can apply a condition
	 * to a query.
	 */
	abstract Where addWhere(Where where, DBCondition condition) throws SQLException;
}
