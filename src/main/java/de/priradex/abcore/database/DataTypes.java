/*
 * Maps Java field types to ORMLite DataPersister singletons, so that a persister can be chosen for
 * a reflected entity field. getDataPersister uses an explicit dataType from the field's
 * DatabaseField annotation when one is set. Only when none is set does it match the field's type
 * name against the javaName of each constant, in declaration order.
 */
package de.priradex.abcore.database;

import com.j256.ormlite.field.DataPersister;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.types.BigDecimalStringType;
import com.j256.ormlite.field.types.BigIntegerType;
import com.j256.ormlite.field.types.BooleanObjectType;
import com.j256.ormlite.field.types.BooleanType;
import com.j256.ormlite.field.types.ByteObjectType;
import com.j256.ormlite.field.types.ByteType;
import com.j256.ormlite.field.types.CharType;
import com.j256.ormlite.field.types.CharacterObjectType;
import com.j256.ormlite.field.types.DateType;
import com.j256.ormlite.field.types.DoubleObjectType;
import com.j256.ormlite.field.types.DoubleType;
import com.j256.ormlite.field.types.FloatObjectType;
import com.j256.ormlite.field.types.FloatType;
import com.j256.ormlite.field.types.IntType;
import com.j256.ormlite.field.types.IntegerObjectType;
import com.j256.ormlite.field.types.LongObjectType;
import com.j256.ormlite.field.types.LongType;
import com.j256.ormlite.field.types.ShortObjectType;
import com.j256.ormlite.field.types.ShortType;
import com.j256.ormlite.field.types.SqlDateType;
import com.j256.ormlite.field.types.StringType;
import com.j256.ormlite.field.types.TimeStampType;
import com.j256.ormlite.field.types.UuidType;

import java.lang.reflect.Field;

/**
 * Each constant pairs a persister with the exact string Class.getName() returns for the field
 * type. Primitives use their keyword ("int") and boxed or other types use the qualified name
 * ("java.lang.Integer"), so int and Integer fields resolve to different persisters.
 */
public enum DataTypes
{
	// This list has to be expanded if more DataTypes are to be used!
	STRING(StringType.getSingleton(), "java.lang.String"),
	BOOLEAN(BooleanType.getSingleton(), "boolean"),
	BOOLEAN_OBJ(BooleanObjectType.getSingleton(), "java.lang.Boolean"),
	DATE(DateType.getSingleton(), "java.util.Date"),

	CHAR(CharType.getSingleton(), "char"),
	CHAR_OBJ(CharacterObjectType.getSingleton(), "java.lang.Character"),
	BYTE(ByteType.getSingleton(), "byte"),
	BYTE_OBJ(ByteObjectType.getSingleton(), "java.lang.Byte"),
	SHORT(ShortType.getSingleton(), "short"),
	SHORT_OBJ(ShortObjectType.getSingleton(), "java.lang.Short"),

	INTEGER(IntType.getSingleton(), "int"),
	INTEGER_OBJ(IntegerObjectType.getSingleton(), "java.lang.Integer"),
	LONG(LongType.getSingleton(), "long"),
	LONG_OBJ(LongObjectType.getSingleton(), "java.lang.Long"),
	FLOAT(FloatType.getSingleton(), "float"),
	FLOAT_OBJ(FloatObjectType.getSingleton(), "java.lang.Float"),
	DOUBLE(DoubleType.getSingleton(), "double"),
	DOUBLE_OBJ(DoubleObjectType.getSingleton(), "java.lang.Double"),

	UUID(UuidType.getSingleton(), "java.util.UUID"),
	BIG_INTEGER(BigIntegerType.getSingleton(), "java.math.BigInteger"),
	/**
	 * BigDecimal is mapped to the string-based persister rather than a numeric one.
	 */
	BIG_DECIMAL(BigDecimalStringType.getSingleton(), "java.math.BigDecimal"),
	SQL_DATE(SqlDateType.getSingleton(), "java.sql.Date"),
	TIME_STAMP(TimeStampType.getSingleton(), "java.sql.Timestamp"),

	UNKNOWN(null, "");

	private final DataPersister dataPersister;
	private String javaName;

	DataTypes(DataPersister dataPersister, String javaName)
	{
		this.dataPersister = dataPersister;
		this.javaName = javaName;
	}

	/**
	 * Returns the datapersister according to the given field.
	 *
	 * @param pField The field for which you need a DataPersister.
	 * @return the DataPersister otherwise null.
	 */
	public static DataPersister getDataPersister(Field pField)
	{
		// The field must carry a DatabaseField annotation; otherwise getAnnotation returns null
		// and this dereference throws a NullPointerException.
		DataType dbcolumnDatatype = pField.getAnnotation(DatabaseField.class).dataType();

		// DataType.UNKNOWN is the annotation value when no dataType was given, so only in that
		// case is the persister inferred from the Java type.
		if (dbcolumnDatatype == DataType.UNKNOWN || dbcolumnDatatype == null)
		{
			for (DataTypes type : values())
			{
				// Example: a long field with no dataType gives getName() "long", which matches
				// LONG and returns LongType. A java.util.List field matches no constant and falls
				// through to null.
				if (type.javaName.equals(pField.getType().getName()))
				{
					return type.dataPersister;
				}
			}
		}
		else
		{
			// An explicit annotation dataType wins even when it differs from the field's Java
			// type.
			return dbcolumnDatatype.getDataPersister();
		}

		return null;
	}
}
