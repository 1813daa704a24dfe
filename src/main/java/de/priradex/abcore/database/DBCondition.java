package de.priradex.abcore.database;

/**
 * One comparison of a column against a value; the DBConditionType decides which operator is used
 * when it is added to a query.
 */
public class DBCondition
{
	protected String column;
	protected Object content;
	protected DBConditionType conditionType;

	/**
	 * @param column
	 * 		the column who will be evaluted
	 * @param content
	 * 		the data who has to be compared (has to be the same type like the column)
	 * @param conditionType
	 * 		the type how the column has to be compared
	 */
	public DBCondition(String column, Object content, DBConditionType conditionType)
	{
		this.column = column;
		this.content = content;
		this.conditionType = conditionType;
	}
}
