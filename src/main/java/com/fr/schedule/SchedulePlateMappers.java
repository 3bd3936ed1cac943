/*
 * Maps the scheduling objects (tasks, outputs, output actions, triggers, link rows and file
 * entries) to database tables. Each nested class pairs a table name with a static
 * ObjectTableMapper that lists how each field maps to a column. Plain fields map one-to-one.
 * Custom FCValueMapper converters turn enums into ints, encode a trigger's type and id into one
 * number, pick the output format processor, and pack extra output actions into JSON text. The
 * trigger and extra-action converters save the referenced objects through a fresh ScheduleContext
 * DAO session before storing their ids, so writing a task or an action list also writes those
 * objects.
 */
package com.fr.schedule;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.fun.OutputFormatProcessor;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.trigger.CalendarITrigger;
import com.fr.fs.schedule.trigger.CronExpressionITrigger;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.fs.schedule.trigger.SimpleITrigger;
import com.fr.fs.web.ShowType;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.general.FRLogger;
import com.fr.json.JSONObject;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.DefaultOutputFileFormat;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.output.PrintRWorkbookAction;
import com.fr.schedule.output.PushOutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ExecuteType;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.web.platform.TransmitParameters;

import java.sql.Types;
import java.util.Iterator;

/**
 * Acts only as a namespace. Each nested class pairs a TABLE_NAME with the OBJECT_MAPPER built on
 * it, and nothing here holds instance state.
 */
public class SchedulePlateMappers {

	/**
	 * OBJECT_MAPPER must stay below the private mappers it lists, because Java rejects a static
	 * initializer that names a field declared later in the class.
	 */
	public static class SCHEDULETASK {
		public static final String TABLE_NAME = "FR_SCHEDULE_TASK";

		/**
		 * Task parameters pass through TransmitParameters' own value mapper on the way in and out.
		 * The mapped text goes into the task_parameters column, which is sized 4000.
		 */
		private static final FieldColumnMapper TASKPARAMETERS = new CommonFieldColumnMapper(
				"taskParameters", Types.VARCHAR, "task_parameters",
				new ColumnSize(4000), true,
				TransmitParameters.TRANPARAM_VALUE_MAPPER);

		private static final FieldColumnMapper ID = new PrimaryKeyFCMapper(
				"id", Types.INTEGER, "id", new ColumnSize(20), false, true);
		private static final FieldColumnMapper NAME = new CommonFieldColumnMapper(
				"name", Types.VARCHAR, new ColumnSize(255));
		private static final FieldColumnMapper DES = new CommonFieldColumnMapper(
				"description", Types.VARCHAR, new ColumnSize(255));
		private static final FieldColumnMapper REPEATTIME = new CommonFieldColumnMapper(
				"repeatTime", Types.VARCHAR, new ColumnSize(20));
		private static final FieldColumnMapper REPEATTIMES = new CommonFieldColumnMapper(
				"repeatTimes", Types.VARCHAR, new ColumnSize(20));
		private static final FieldColumnMapper COUNTS = new CommonFieldColumnMapper(
				"counts", Types.INTEGER, new ColumnSize(5));

		// The stored id is the trigger type prefix followed by the trigger's own id
		private static final FieldColumnMapper ITRIGGER = new CompatiableIDFCMapper(
				ITrigger.class, "iTrigger", Types.INTEGER, "itriggerId",
				new ColumnSize(20), true, new FCValueMapper() {

					// Reverses field2Value. For example, 215 becomes the text "215"; the first
					// digit '2' selects SimpleITrigger, and the rest, 15, is the id that gets
					// loaded.
					@Override
					public Object value2Field(Object value) {
						// The number is turned into a decimal string so that its first digit can
						// be tested on its own.
						String key = String
								.valueOf(((Number) value).longValue());
						if (key.length() > 0 && key.charAt(0) == '1') {
							long id = Long.parseLong(key.substring(1));
							// Each branch opens a new DAO session just for this one load.
							return ScheduleContext.createDAOSession().load(
									OnceITrigger.class, id);
						} else if (key.length() > 0 && key.charAt(0) == '2') {
							long id = Long.parseLong(key.substring(1));
							return ScheduleContext.createDAOSession().load(
									SimpleITrigger.class, id);
						} else if (key.length() > 0 && key.charAt(0) == '3') {
							long id = Long.parseLong(key.substring(1));
							return ScheduleContext.createDAOSession().load(
									CalendarITrigger.class, id);
						} else if (key.length() > 0 && key.charAt(0) == '4') {
							long id = Long.parseLong(key.substring(1));
							return ScheduleContext.createDAOSession().load(
									CronExpressionITrigger.class, id);
						}
						// Any first character other than '1' to '4' yields no trigger. The -1 that
						// field2Value writes for null starts with '-', so it reads back as null.
						return null;
					}

					@Override
					public Object field2Value(Object field) {
						// A missing trigger is stored as -1 rather than as a SQL null.
						if (field == null) {
							return new Long(-1);
						} else {
							// The trigger is saved first so that its id is assigned before the
							// code below reads it.
							ScheduleContext.createDAOSession().saveOrUpdate(
									field);
							long key;
							// The id is read reflectively from the private field "id". Any failure
							// is rethrown unchecked, which stops the task write.
							try {
								key = ((Number) StableUtils
										.getPrivateFieldValue(field, "id"))
										.longValue();
							} catch (Exception e) {
								throw new RuntimeException(e);
							}
							String prefix = ((ITrigger) field)
									.getITriggerIdPrefix();
							// If a trigger's prefix is "3" and its id is 42, the digits join to
							// "342" and are stored as 342. value2Field then splits off the '3' to
							// choose CalendarITrigger and loads id 42.
							String idString = prefix + String.valueOf(key);
							// The joined digits must fit in a long; otherwise Long.parseLong
							// throws NumberFormatException.
							return new Long(Long.parseLong(idString));
						}
					}

				});

		/**
		 * showType and executeType are enums stored as integer codes. scheduledOutput is stored by
		 * reference through CompatiableIDFCMapper in an INTEGER column, next to the trigger column
		 * that ITRIGGER encodes.
		 */
		public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
				ScheduleTask.class,
				new Table(TABLE_NAME),
				new FieldColumnMapper[] {
						ID,
						NAME,
						DES,
						new CommonFieldColumnMapper("reportletPath",
								Types.VARCHAR, new ColumnSize(255)),
						new CommonFieldColumnMapper("showType", Types.INTEGER,
								"showType", new ColumnSize(5), true,
								new FCValueMapper() {
									@Override
									public Object field2Value(Object field) {
										// A null show type is written as the NONE code, so this
										// converter never hands a null to the column.
										if (field == null) {
											return ShowType.NONE.toInt();
										}
										return ((ShowType) field).toInt();
									}

									@Override
									public Object value2Field(Object value) {
										return ShowType
												.parse(((Integer) value));
									}
								}),
						new CommonFieldColumnMapper("executeType",
								Types.INTEGER, "executeType",
								new ColumnSize(5), true, new FCValueMapper() {
									@Override
									public Object field2Value(Object field) {
										// executeType falls back to NOLIMIT in both directions. A
										// null field is written as NOLIMIT's code, and a null
										// column value reads back as NOLIMIT.
										if (field == null) {
											return ExecuteType.NOLIMIT.toInt();
										}
										return ((ExecuteType) field).toInt();
									}

									@Override
									public Object value2Field(Object value) {
										if (value == null) {
											return ExecuteType.NOLIMIT;
										}
										return ExecuteType
												.parse(((Integer) value));
									}
								}),
						REPEATTIME,
						REPEATTIMES,
						new CommonFieldColumnMapper("executeFormula",
								Types.VARCHAR, new ColumnSize(255)),
						new CommonFieldColumnMapper("executeClass",
								Types.VARCHAR, new ColumnSize(255)),
						COUNTS,
						ITRIGGER,
						TASKPARAMETERS,
						new CompatiableIDFCMapper(
								ScheduledOutput.class,
								 "scheduledOutput",
								Types.INTEGER,
								"scheduledOupputId",
								new ColumnSize(20),
								true) }, 0);
	}

	/**
	 * The output's action list is stored by id in the ListId column, which links this table to
	 * FR_SCHEDULE_ACTIONLIST rows.
	 */
	public static class SCHEDULEDOUTPUT {
		public static final String TABLE_NAME = "FR_SCHEDULE_OUTPUT";

		public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
				ScheduledOutput.class,
				new Table(TABLE_NAME),
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.INTEGER, "id",
								new ColumnSize(20), false, true),
						new CommonFieldColumnMapper("baseFileName",
								Types.VARCHAR, "base_name", new ColumnSize(255),
								true),
						new CommonFieldColumnMapper("description",
								Types.VARCHAR, "description",
								new ColumnSize(255), true),
						new CommonFieldColumnMapper("folderEntryId",
								Types.INTEGER, "folderEntryId",
								new ColumnSize(20), true),
						new CommonFieldColumnMapper(
								"isCreateCPRByUsername", Types.BOOLEAN,
								"isCreateCPRByUsername", new ColumnSize(20),
								true),
						new CommonFieldColumnMapper("isSendEmailByUsername",
								Types.BOOLEAN, "isSendEmailByUsername",
								new ColumnSize(20), true),
						new CommonFieldColumnMapper("usernames",
								Types.VARCHAR, "usernames",
								new ColumnSize(4095),
								true),
						new CommonFieldColumnMapper("outputFileFormat", Types.INTEGER, "format", new ColumnSize(10), true, new FCValueMapper() {
							
							// Builds the format object from the stored integer code.
							@Override
							public Object value2Field(Object value) {
								// A plugin can supply the processor under the key
								// "OutputFormatProcessor"; DefaultOutputFileFormat is used when
								// none is registered.
								OutputFormatProcessor op = (OutputFormatProcessor) ExtraPlatformClassManager.getInstance().getSingle("OutputFormatProcessor");
								if(op == null) {
									op = new DefaultOutputFileFormat();
								}
								// A null column value leaves the processor at whatever format it
								// already has.
								if (value == null) {
									return op;
								}
								op.setFormat(((Number) value).intValue());
								return op;
							}
							
							@Override
							public Object field2Value(Object field) {
								// The processor is looked up here only to supply a default code
								// when the field is null.
								OutputFormatProcessor op = (OutputFormatProcessor) ExtraPlatformClassManager.getInstance().getSingle("OutputFormatProcessor");
								if(op == null) {
									op = new DefaultOutputFileFormat();
								}
								if (field == null) {
									return op.getFormat();
								}
								// The code is read reflectively from the object's private "format"
								// field. Any failure is logged, and null is written instead.
								try {
									return StableUtils
											.getPrivateFieldValue(field, "format");
							} catch (Exception e) {
								ScheduleLogUtils.error(e);
								}  	
								return null;
							}
						}),
						new CompatiableIDFCMapper(
								FileActionList.class,
								"outputFileActionList",
								Types.BIGINT,
								"ListId",
								new ColumnSize(20),
								true) }, 0);
	}

	/**
	 * Five fixed action types are each linked by their own id column. Any other OutputFileAction
	 * types go into the extraOutputFileActions column as JSON text.
	 */
	public static class FILEACTIONLIST {
		public static final String TABLE_NAME = "FR_SCHEDULE_ACTIONLIST";
		public static final String EXTRA_OUTPUT_FILE_ACTION_COLUMN_NAME = "extraOutputFileActions";
		public static final int EXTRA_OUT_COLUMN_TYPE = Types.VARCHAR;

		/**
		 * The class is resolved without being initialized, using this class's loader. Any name
		 * that is not an OutputFileAction subtype is rejected with IllegalArgumentException before
		 * the caller instantiates or loads it.
		 */
		private static Class<?> loadActionClass(String name) throws ClassNotFoundException {
			Class<?> cls = Class.forName(name, false, FILEACTIONLIST.class.getClassLoader());
			if (!OutputFileAction.class.isAssignableFrom(cls)) {
				throw new IllegalArgumentException("Not an output file action: " + name);
			}
			return cls;
		}
		
	    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
				FileActionList.class,
				new Table(TABLE_NAME),
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.INTEGER,
								new ColumnSize(20), false, true),
						new CompatiableIDFCMapper(EmailNotification.class,
								"emailNotification", Types.BIGINT, "emailId",
								new ColumnSize(255), true),
						new CompatiableIDFCMapper(FTPTransmission.class,
								"ftpTransmission", Types.BIGINT, "ftpId",
								new ColumnSize(255), true),
						new CompatiableIDFCMapper(PrintRWorkbookAction.class,
								"printRWorkbookAction", Types.BIGINT,
								"printId", new ColumnSize(255), true),
						new CompatiableIDFCMapper(ClassOutputFileAction.class,
								"classOutputFileAction", Types.BIGINT,
								"classId", new ColumnSize(255), true),
						new CompatiableIDFCMapper(PushOutputFileAction.class,
								"pushOutputFileAction", Types.BIGINT,
								"pushId", new ColumnSize(255), true),
						new CommonFieldColumnMapper(
								EXTRA_OUTPUT_FILE_ACTION_COLUMN_NAME,
								EXTRA_OUT_COLUMN_TYPE, "extraOutputFileActions",
								new ColumnSize(255), false,
								new FCValueMapper() {

									// Saves each action and stores a map of class name to action id; an action that fails is logged and left out
									@Override
									public Object field2Value(Object field) {
										// If the outer text is not valid JSON, the error is logged
										// and null is returned instead of a map.
										try {
											JSONObject jo = new JSONObject();
											// A null field starts from an empty object, so it is
											// stored as "{}".
											if (field != null) {
												jo = new JSONObject(
														field.toString());
											}
											JSONObject beanMap = new JSONObject();
											Iterator<String> it = jo.keys();
											while (it.hasNext()) {
												String key = it.next();
												try {
													// Each key must name an OutputFileAction class with
													// a no-argument constructor. analyzeJSON fills that
													// instance from the key's sub-object and returns the
													// action that gets saved.
													OutputFileAction fileaction = ((OutputFileAction) loadActionClass(key)
															.newInstance())
															.analyzeJSON(jo
																	.getJSONObject(key));
													// The action must be saved before getId is called,
													// since the saved id is what the column keeps.
													ScheduleContext
															.createDAOSession()
															.saveOrUpdate(fileaction);
													// For example, a sub-object under key X that saves
													// as id 7 yields the stored text {"X":7}.
													beanMap.put(key,
															fileaction.getId());
												} catch (Exception e) {
													// Catching per key means that one bad entry, such as
													// an unknown class or invalid config, drops only
													// that entry and keeps the rest.
													FRLogger.getLogger().error(
															e.getMessage());
												}
											}
											return beanMap.toString();
										} catch (Exception e) {
											FRLogger.getLogger().error(
													e.getMessage());
										}
										return null;
									}

									// Loads each action by its stored id and returns a map of class name to action config; an action that fails is logged and left out
									@Override
									public Object value2Field(Object value) {
										try {
											JSONObject jo = new JSONObject();
											if (value != null) {
												jo = new JSONObject(
														value.toString());
											}
											JSONObject beanMap = new JSONObject();
											Iterator<String> it = jo.keys();
											while (it.hasNext()) {
												String key = it.next();
												// Each value is read as the id that field2Value
												// stored for that class name.
												long id = jo.optLong(key);
												try {
													// The class is resolved with the same subtype check
													// as when writing, then loaded by id in a new DAO
													// session.
													OutputFileAction fileaction = (OutputFileAction) ScheduleContext
															.createDAOSession()
															.load(loadActionClass(key),
																	id);
													// Each id is replaced with the action's JSON config.
													// For example, {"X":7} reads back as X mapped to
													// action 7's config, the same shape that field2Value
													// accepts.
													beanMap.put(key, fileaction
															.createJSONConfig());
												} catch (Exception e) {
													FRLogger.getLogger().error(
															e.getMessage());
												}
											}
											return beanMap.toString();
										} catch (Exception e) {
											FRLogger.getLogger().error(
													e.getMessage());
										}
										return null;
									}
								}) });
	}

	/**
	 * The three address columns hold up to 1024 characters each, and the body holds up to 4095.
	 */
	public static class EMAILNOTIFICATION {
		public static final String TABLE_NAME = "FR_SCHEDULE_EMAIL";

		public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
				EmailNotification.class,
				new Table(TABLE_NAME),
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.INTEGER,
								new ColumnSize(20), false, true),
						new CommonFieldColumnMapper("toAddress",
								Types.VARCHAR, "toAddress",
								new ColumnSize(1024), true),
						new CommonFieldColumnMapper("ccAddress",
								Types.VARCHAR, "ccAddress",
								new ColumnSize(1024), true),
						new CommonFieldColumnMapper("bccAddress",
								Types.VARCHAR, "bccAddress",
								new ColumnSize(1024), true),
						new CommonFieldColumnMapper("subject",
								Types.VARCHAR, "subject",
								new ColumnSize(255), true),
						new CommonFieldColumnMapper("bodyContent",
								Types.VARCHAR, "bodyContent",
								new ColumnSize(4095), true),
						new CommonFieldColumnMapper("canPreviewAttach",
								Types.BOOLEAN, "canPreviewAttach",
								new ColumnSize(20), true),
						new CommonFieldColumnMapper("isRole",
								Types.BOOLEAN, "isRole",
								new ColumnSize(20), false) });
	}

	/**
	 * Every column here is a plain field mapping with no custom converter.
	 */
	public static class FTPTRANSMISSION {
		public static final String TABLE_NAME = "FR_SCHEDULE_FTP";

		public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
				FTPTransmission.class,
				new Table(TABLE_NAME),
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.INTEGER,
								new ColumnSize(20), false, true),
						new CommonFieldColumnMapper("serverAddress",
								Types.VARCHAR, "serverAddress",
								new ColumnSize(255), true),
						new CommonFieldColumnMapper("port", Types.INTEGER,
								"port", new ColumnSize(255), true),
						new CommonFieldColumnMapper("savePath", Types.VARCHAR,
								"savePath", new ColumnSize(255), true),
						new CommonFieldColumnMapper("username",
								Types.VARCHAR, "username",
								new ColumnSize(255), true),
						new CommonFieldColumnMapper("password",
								Types.VARCHAR, "password",
								new ColumnSize(255), true), });
	}

	/**
	 * The table has one column besides the key: the printer name.
	 */
	public static class PRINTRWORKBOOKACTION {
		public static final String TABLE_NAME = "FR_SCHEDULE_PRINT";

	    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
				PrintRWorkbookAction.class,
				new Table(TABLE_NAME),
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.INTEGER,
								new ColumnSize(20), false, true),
						new CommonFieldColumnMapper("printerName",
								Types.VARCHAR, "printerName",
								new ColumnSize(255), true) });
	}

	/**
	 * The table has one column besides the key: the push content, up to 255 characters.
	 */
	public static class PUSHOUTPUTFILEACTION {
		public static final String TABLE_NAME = "FR_SCHEDULE_PUSH";

	    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
				PushOutputFileAction.class,
				new Table(TABLE_NAME),
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.INTEGER,
								new ColumnSize(20), false, true),
						new CommonFieldColumnMapper("content",
								Types.VARCHAR, "content", new ColumnSize(255),
								true) });
	}

	/**
	 * The table has one column besides the key: a class name of up to 255 characters.
	 */
	public static class CLASSOUTPUTFILEACTION {
		public static final String TABLE_NAME = "FR_SCHEDULE_CLASSACTION";

	    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
				ClassOutputFileAction.class,
				new Table(TABLE_NAME),
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.INTEGER,
								new ColumnSize(20), false, true),
						new CommonFieldColumnMapper("className",
								Types.VARCHAR, "className",
								new ColumnSize(255), true) });
	}

	// ITrigger
	public static class ONCEITRIGGER {
		public static final String TABLE_NAME = "FR_ONCE_ITRIGGER";

		/**
		 * A one-time trigger uses only ITrigger's shared base columns, with no end time column.
		 */
		public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
				OnceITrigger.class, new Table(TABLE_NAME),
				ITrigger.ITRIGGER_FIELDMAPPER);
	}

	public static class SIMPLEITRIGGER {
		public static final String TABLE_NAME = "FR_SIMPLE_ITRIGGER";

		/**
		 * Appends repeat count, the shared end-time mapper, and the recurrence interval and its
		 * unit to the shared base columns.
		 */
		public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
				SimpleITrigger.class,
				new Table(TABLE_NAME),
				(FieldColumnMapper[]) ArrayUtils.addAll(ITrigger.ITRIGGER_FIELDMAPPER,
						new FieldColumnMapper[] {
								new CommonFieldColumnMapper("repeatCount",
										Types.INTEGER, "repeat_count",
										new ColumnSize(5), true),
								ITrigger.EndTimeFieldMapper,
								new CommonFieldColumnMapper(
										"recurrenceInterval", Types.INTEGER,
										"recurrence_interval", new ColumnSize(
												10), true),
								new CommonFieldColumnMapper(
										"recurrenceIntervalUnit", Types.INTEGER,
										"recurrence_interval_unit",
										new ColumnSize(10), true) }));
	}

	public static class CALENDARITRIGGER {
		public static final String TABLE_NAME = "FR_CALENDAR_ITRIGGER";

		/**
		 * Appends end time, minute, hour and day type to the shared base columns. Week days, month
		 * days and months are each stored as a VARCHAR string of up to 255 characters.
		 */
		public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
				CalendarITrigger.class,
				new Table(TABLE_NAME),
				(FieldColumnMapper[]) ArrayUtils.addAll(
						ITrigger.ITRIGGER_FIELDMAPPER,
						new FieldColumnMapper[] {
								ITrigger.EndTimeFieldMapper,
								new CommonFieldColumnMapper("minutes",
										Types.INTEGER, "minutes",
										new ColumnSize(10), true),
								new CommonFieldColumnMapper("hours",
										Types.INTEGER, "hours",
										new ColumnSize(10), true),
								new CommonFieldColumnMapper("dayType",
										Types.INTEGER, "day_type",
										new ColumnSize(10), true),
								new CommonFieldColumnMapper("weekDays",
										Types.VARCHAR, "week_days",
										new ColumnSize(255), true),
								new CommonFieldColumnMapper("monthDays",
										Types.VARCHAR, "month_days",
										new ColumnSize(255), true),
								new CommonFieldColumnMapper("months",
										Types.VARCHAR, "months",
										new ColumnSize(255), true) }));
	}

	public static class CRONEXPRESSIONITRIGGER {
		public static final String TABLE_NAME = "FR_CRONEXPRESSION_ITRIGGER";

		/**
		 * Appends end time and a cron expression of up to 255 characters to the shared base
		 * columns.
		 */
		public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
				CronExpressionITrigger.class,
				new Table(TABLE_NAME),
				(FieldColumnMapper[]) ArrayUtils.addAll(ITrigger.ITRIGGER_FIELDMAPPER,
						new FieldColumnMapper[] {
								ITrigger.EndTimeFieldMapper,
								new CommonFieldColumnMapper("cronExpression",
										Types.VARCHAR, "cron_expression",
										new ColumnSize(255), true) }));
	}

	public static class SCHEDULELINKOUTPUT {
		public static final String TABLE_NAME = "FSTLO";

		/**
		 * Each row pairs an output id with a file entry id. Both are stored as BIGINT, and neither
		 * has a converter.
		 */
		public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
				ScheduleLinkOutput.class,
				new Table(TABLE_NAME),
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.INTEGER, "id",
								new ColumnSize(20), false, true),
						new CommonFieldColumnMapper("outputId", Types.BIGINT,
								new ColumnSize(10)),
						new CommonFieldColumnMapper("fileEntryId",
								Types.BIGINT, new ColumnSize(10)) });
	}

	public static class REPORTLETENTRY {
		public static final String TABLE_NAME = "FR_REPORTLETENTRY";

		/**
		 * FileEntry field names differ from the column names here: parentId goes to parent,
		 * displayName to name and path to uri.
		 */
		public final static ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
				FileEntry.class,
				new Table(TABLE_NAME),
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.INTEGER,
								new ColumnSize(10)),
						new CommonFieldColumnMapper("parentId",
								Types.INTEGER, "parent", new ColumnSize(10),
								false),
						new CommonFieldColumnMapper("displayName",
								Types.VARCHAR, "name", new ColumnSize(255),
								false),
						new CommonFieldColumnMapper("path", Types.VARCHAR,
								"uri", new ColumnSize(255), false),
						new CommonFieldColumnMapper(
								"description", Types.VARCHAR, "description",
								new ColumnSize(255), true),
						new CommonFieldColumnMapper("sortindex",
								Types.BIGINT, "sortindex",
								new ColumnSize(10), true) }, 0);
	}

	public static class FILEENTRY {
		public static final String TABLE_NAME = "FR_FILEENTRY";

		/**
		 * This mapper repeats REPORTLETENTRY's column list for the same FileEntry class but on
		 * FR_FILEENTRY, so editing one list does not change the other.
		 */
		public final static ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
				FileEntry.class,
				new Table(TABLE_NAME),
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.INTEGER,
								new ColumnSize(10)),
						new CommonFieldColumnMapper("parentId",
								Types.INTEGER, "parent", new ColumnSize(10),
								false),
						new CommonFieldColumnMapper("displayName",
								Types.VARCHAR, "name", new ColumnSize(255),
								false),
						new CommonFieldColumnMapper("path", Types.VARCHAR,
								"uri", new ColumnSize(255), false),
						new CommonFieldColumnMapper(
								"description", Types.VARCHAR, "description",
								new ColumnSize(255), true),
						new CommonFieldColumnMapper("sortindex",
								Types.BIGINT, "sortindex",
								new ColumnSize(10), true) }, 0);
	}
}
