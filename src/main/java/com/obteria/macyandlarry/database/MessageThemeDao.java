/*
 * Reads and writes message themes in the local ORMLite database through the DatabaseHelper
 * singleton, scoping most queries by message_type, message_id or the row id. A theme counts as a
 * draft when its statu equals SendState.DRAFT: saveTheme clears older drafts before inserting a
 * new one, and the listing queries leave drafts out. Listing methods page by create_at, newest
 * first, and attach each theme's comments and likes from ThemeCommentDao and LikeDao. isOverLimit
 * and trimOldThemes together cap each message type at 50 rows. Most methods catch their own
 * exceptions, print them and return a fallback value, so callers see 0, -1, null, false or a
 * partial list rather than an error.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.config.SendState;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.entity.LeaveStatus;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageThemeDao {
	/**
	 * 页最大记录数
	 */
	private int pageSize = 10;
	/**
	 * Shared helper that isOverLimit, deleteByType and trimOldThemes use; the other methods look
	 * up DatabaseHelper.getInstance again on each call.
	 */
	private DatabaseHelper dbHelper = DatabaseHelper
			.getInstance(UxinApplication.getContext());
	private User currentUser = ProcessUtil.getUser(UxinApplication.getContext());
    
    /**
     * Classifies raw messages and returns the notice themes followed by the discussion themes in
     * one list; returns null if classification throws.
     */
    private List<MessageTheme> toMessageThemes(List<Message> ary){
    	try {
			// 按消息类型解析：通知(8)与讨论(10)成为主题
			MessageDispatcher.ClassifiedMessages classified = new MessageDispatcher().classifyMessages(ary);
			List<MessageTheme> themes = classified.getNoticeThemes();
			// Appends the discussion themes to the notice list, so notices come first in the
			// result.
			themes.addAll(classified.getDiscussThemes());
			return themes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
   

	/**
	 * Counts unread themes (is_read = 0) of one type; an SQL error also yields 0, so a failure
	 * looks the same as having nothing unread.
	 */
	public long countUnreadByType(Integer msgType) {
		QueryBuilder<MessageTheme, Integer> qb = DatabaseHelper.getInstance(
				UxinApplication.getContext()).queryBuilder(MessageTheme.class);
		try {
			qb.where().eq("is_read", 0).and().eq("message_type", msgType);
			return qb.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0l;
	}

	/**
	 * Same as countUnreadByType, further narrowed to one message_id.
	 */
	public long countUnreadByTypeAndMessage(Integer msgType, String messageId) {
		QueryBuilder<MessageTheme, Integer> qb = DatabaseHelper.getInstance(
				UxinApplication.getContext()).queryBuilder(MessageTheme.class);
		try {
			qb.where().eq("is_read", 0).and().eq("message_type", msgType)
					.and().eq("message_id", messageId);
			return qb.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0l;
	}

	/**
	 * Counts the themes of one message whose is_marking equals mark; returns -1 on SQL error,
	 * unlike the count methods that fall back to 0.
	 */
	public long countMarkingByMessage(String msgId, Integer mark) {
		QueryBuilder<MessageTheme, Integer> qb = DatabaseHelper.getInstance(
				UxinApplication.getContext()).queryBuilder(MessageTheme.class);
		try {
			Where where = qb.where();
			where.eq("message_id", msgId);
			where.and();
			where.eq("is_marking", mark);
			return qb.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Counts the themes of one message with the given is_marking value, limited to the listed
	 * submitters. An empty ids list drops the submitter filter, so the count then covers every
	 * submitter of that message.
	 */
	@SuppressWarnings("unchecked")
	public long countMarkingBySubmitters(String msgId, Integer mark,
			List ids) {
		QueryBuilder<MessageTheme, Integer> qb = DatabaseHelper.getInstance(
				UxinApplication.getContext()).queryBuilder(MessageTheme.class);
		try {
			Where where = qb.where();
			where.eq("message_id", msgId);
			// Adding IN () with no values would match nothing, so the filter is added only when
			// ids are present.
			if (ids.size() > 0) {
				where.and();
				where.in("submitter_id", ids);
			}
			where.and();
			where.eq("is_marking", mark);
			return qb.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Looks up the draft saved for one message of one type; the result stays null if the query
	 * throws.
	 */
	public MessageTheme findDraft(int type, String msgId) {
		MessageTheme draft = null;
		try {
			QueryBuilder<MessageTheme, Integer> qb = DatabaseHelper.getInstance(
					UxinApplication.getContext()).getQueryBuilder(
					MessageTheme.class);
			Where where = qb.where();
			where.eq("message_type", type);
			where.and();
			where.eq("message_id", msgId);
			where.and();
			where.eq("statu", SendState.DRAFT);
			draft = (MessageTheme) DatabaseHelper.getInstance(UxinApplication.getContext())
					.queryObject(MessageTheme.class,
							qb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return draft;
	}

	/**
	 * Returns the message_id of the theme with this row id, or an empty string when no such theme
	 * is found.
	 */
	public String getMessageId(String themeId) {
		MessageTheme theme = getThemeById(themeId);
		if (theme != null) {
			return theme.message_id;
		} else
			return "";
	}

	/**
	 * Returns one page of non-draft themes of a type, newest first, each with its comments and
	 * likes loaded. For example, sum = 20 skips the 20 newest rows and returns up to the next 10.
	 * An exception mid-loop returns whatever themes were collected before it.
	 */
	public List<MessageTheme> listThemesByType(int sum, int messageType) {
		List<MessageTheme> listTheme = new ArrayList<>();
		try {
			QueryBuilder<MessageTheme, Integer> qb = DatabaseHelper.getInstance(
					UxinApplication.getContext()).getQueryBuilder(
					MessageTheme.class);
			Where where = qb.where();
			where.eq("message_type", messageType);
			where.and();
			where.ne("statu", SendState.DRAFT);
			qb.orderBy("create_at", false);
			qb.offset(sum);
			qb.limit(pageSize);
			List<MessageTheme> list = DatabaseHelper.getInstance(
					UxinApplication.getContext()).queryList(
					MessageTheme.class, qb);
			// Loads comments and likes one theme at a time, so each page issues two extra queries
			// per row.
			for (MessageTheme messageTheme : list) {
				messageTheme.commentList = new ThemeCommentDao()
						.queryCommentsByThemeId(messageTheme.id);
				messageTheme.likeList = new LikeDao()
						.queryLikesByThemeId(messageTheme.id);
				listTheme.add(messageTheme);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listTheme;
	}

	/**
	 * Returns one page of non-draft themes for a message, filtered by the current user's role.
	 * Teachers see every theme, limited to the class's members when classId parses to a positive
	 * number. Other users see only themes marked excellent and not sent by anyone in the
	 * non-teacher id list. Themes whose sender has no known real name are dropped after paging.
	 */
	public List<MessageTheme> listThemesForMessage(String subjectId, int sum,
			String classId) {
		List<MessageTheme> listTheme = new ArrayList<>();
		List<MessageTheme> list;
		try {
			Context context = UxinApplication.getContext();
			QueryBuilder<MessageTheme, Integer> qb = DatabaseHelper.getInstance(
					context).getQueryBuilder(
					MessageTheme.class);
			Where where = qb.where();
			User user = ProcessUtil.getUser(context);
			// Ids of users returned by FriendDao as non-teachers; for a non-teacher viewer they
			// are excluded from the paged query and used again in the separate query below.
			List<String> nonTeacherIds = new FriendDao()
					.getNonTeacherUserIds(UxinApplication.getContext(), user);
			if (user.isTeacher()) {
				where.eq("message_id", subjectId);
				where.and();
				where.ne("statu", SendState.DRAFT);
				// A classId that parses to 0 or less leaves teachers with every submitter's
				// themes.
				if (StringUtil.parseLong(classId) > 0) {
					where.and();
					where.in("submitter_id", new FriendDao().getUserIdsInGroups(
							UxinApplication.getContext(), classId));
				}
			} else {
				where.eq("message_id", subjectId).and()
						.ne("statu", SendState.DRAFT).and()
						.eq("is_excellent", 1).and()
						.notIn("sender_id", nonTeacherIds);
			}
			qb.orderBy("create_at", false);
			qb.offset((long) sum);
			qb.limit((long) pageSize);
			list = DatabaseHelper.getInstance(context).queryList(
					MessageTheme.class, qb);
			// For non-teachers, a second, unpaged query takes the first non-draft theme sent by
			// the non-teacher ids and puts it at the head of the list. This runs on every call,
			// whatever the offset, so each page can carry that theme.
			if (!user.isTeacher()) {
				QueryBuilder<MessageTheme, Integer> qb1 = DatabaseHelper.getInstance(context)
						.getQueryBuilder(MessageTheme.class);
				qb1.where().eq("message_id", subjectId).and()
						.ne("statu", SendState.DRAFT).and()
						.in("sender_id", nonTeacherIds);
				List<MessageTheme> sub = DatabaseHelper.getInstance(context)
						.queryList(MessageTheme.class, qb1);
				if (sub.size() > 0) {
					list.add(0, sub.get(0));
				}
			}
			for (MessageTheme messageTheme : list) {
				String senderId = messageTheme.sender_id;
				String senderName = new FriendDao().getRealNameById(context,
						senderId);
				// Skipping here also skips loading comments and likes for that theme.
				if (TextUtils.isEmpty(senderName)) {
					continue;
				}
				messageTheme.commentList = new ThemeCommentDao()
						.queryCommentsByThemeId(messageTheme.id);
				messageTheme.likeList = new LikeDao()
						.queryLikesByThemeId(messageTheme.id);
				listTheme.add(messageTheme);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listTheme;
	}

	/**
	 * Sets is_read = 1 on every theme of the type, then asks MessageDao to mark messages of the
	 * same type read. An SQLException in the first step skips the MessageDao call.
	 */
	public void markTypeRead(int type) {
		Dao<MessageTheme, Integer> dao;
		try {
			dao = DatabaseHelper.getInstance(UxinApplication.getContext())
					.getDao(MessageTheme.class);
			UpdateBuilder<MessageTheme, Integer> ub = dao.updateBuilder();
			Where where = ub.updateColumnValue("is_read", 1).where();
			where.eq("message_type", type);
			ub.setWhere(where);
			DatabaseHelper.getInstance(UxinApplication.getContext()).update(
					HWContent.class, ub);
			new MessageDao().markTypeReadWithContext(UxinApplication.getContext(), type);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets is_read to the given value on every theme whose id is in the array.
	 */
	@SuppressWarnings("unchecked")
	public void updateReadStatus(String[] ids, int read) {
		Dao<MessageTheme, Integer> dao;
		try {
			dao = DatabaseHelper.getInstance(UxinApplication.getContext())
					.getDao(MessageTheme.class);
			UpdateBuilder<MessageTheme, Integer> ub = dao.updateBuilder();
			Where where = ub.updateColumnValue("is_read", read).where();
			where.in("id", (Object[]) ids);
			ub.setWhere(where);
			DatabaseHelper.getInstance(UxinApplication.getContext()).update(
					MessageTheme.class, ub);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores theme as the new draft, replacing older drafts first. For type 9 only the drafts of
	 * the same message are removed; for any other type every draft of that type is removed. As
	 * long as drafts are written only here, this leaves at most one per message (type 9) or one
	 * per type. Returns true only when the insert reports a positive result.
	 */
	public boolean saveTheme(MessageTheme theme) {
		try {
			if (theme.message_type == 9) {
				deleteDraftsByMessage(theme.message_type, theme.message_id);
			} else {
				deleteDraftsByType(theme.message_type);
			}
			
			// Sets the draft state on the caller's object before it is written.
			theme.statu = SendState.DRAFT;
			long id = DatabaseHelper.getInstance(UxinApplication.getContext()).insert(
					MessageTheme.class, theme);
			if (id > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Updates one theme by row id. A leaveStatus of 3 sets is_release = 1 and leaves leave_status
	 * unchanged; any other value is written to leave_status. Returns true only when at least one
	 * row changed.
	 */
	public boolean updateLeaveStatus(String theme_id,int leaveStatus) {
		try {
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(UxinApplication.getContext());
			Dao<MessageTheme, Integer> dao = dbHelper.getDao(MessageTheme.class);
			UpdateBuilder<MessageTheme, Integer> updateBuilder = dao.updateBuilder();
			Where<MessageTheme, Integer> where = null;
			try {
				if (3 == leaveStatus) {
					 where = updateBuilder.updateColumnValue("is_release", 1).where();
				} else {
					 where = updateBuilder.updateColumnValue("leave_status",leaveStatus).where();
				}
				
				where.eq("id", theme_id);
				updateBuilder.setWhere(where);
				
				int update = dbHelper.update(MessageTheme.class, updateBuilder);
				if (update > 0) {
					return true;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sets is_marking = 1 on the theme with this id. When answerTheme is non-empty, it also has
	 * HwContentDao mark that content corrected. The result is false on every path, so callers
	 * cannot use it to detect success.
	 */
	public boolean markAsMarked(String themeId, String answerTheme) {
		try {
			MessageThemeDao dao = new MessageThemeDao();
			MessageTheme theme = dao.getThemeById(themeId);
			if (theme != null) {
				// 设置评阅中状态
				theme.is_marking = 1;
				dao.updateTheme(theme);
			}
			if (!TextUtils.isEmpty(answerTheme)) {
				new HwContentDao().markCorrectedOnly(answerTheme);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Converts raw messages to themes and inserts them; if conversion returns null, the insert
	 * fails, the exception is caught and the method returns false.
	 */
	public boolean saveMessages(List<Message> themes) {
		try {
			List<MessageTheme> msgThemes = toMessageThemes(themes);
			long id = DatabaseHelper.getInstance(UxinApplication.getContext()).insert(
					MessageTheme.class, msgThemes);
			if (id > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Counts all themes, drafts included, for a type and message; 0 on SQL error.
	 */
	public long countByTypeAndMessage(Integer msgType, String messageId) {
		QueryBuilder<MessageTheme, Integer> qb = DatabaseHelper.getInstance(
				UxinApplication.getContext()).queryBuilder(MessageTheme.class);
		try {
			qb.where().eq("message_type", msgType).and()
					.eq("message_id", messageId);
			return qb.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0l;
	}

	/**
	 * Finds the draft for a type, whatever its message_id; saveTheme's per-type cleanup applies to
	 * types other than 9.
	 */
	public MessageTheme findDraftByType(int type) {
		MessageTheme draft = null;
		try {
			QueryBuilder<MessageTheme, Integer> qb = DatabaseHelper.getInstance(
					UxinApplication.getContext()).getQueryBuilder(
					MessageTheme.class);
			Where where = qb.where();
			where.eq("message_type", type);
			where.and();
			where.eq("statu", SendState.DRAFT);
			draft = (MessageTheme) DatabaseHelper.getInstance(UxinApplication.getContext())
					.queryObject(MessageTheme.class, qb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return draft;
	}

	public MessageTheme findThemeById(String id) {
		MessageTheme theme = null;
		try {
			QueryBuilder<MessageTheme, Integer> qb = DatabaseHelper.getInstance(
					UxinApplication.getContext()).getQueryBuilder(
					MessageTheme.class);
			Where where = qb.where();
			where.eq("id", id);
			theme = (MessageTheme) DatabaseHelper.getInstance(UxinApplication.getContext())
					.queryObject(MessageTheme.class, qb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return theme;
	}

	/**
	 * Lists every theme sent by the given ids, with no paging or draft filter; null on error,
	 * where the paged listing methods return a list.
	 */
	public List<MessageTheme> listBySenders(List senderIds) {
		try {
			QueryBuilder<MessageTheme, Integer> qb = DatabaseHelper.getInstance(
					UxinApplication.getContext()).getQueryBuilder(
					MessageTheme.class);
			Where where = qb.where();
			where.in("sender_id", senderIds);
			List<MessageTheme> list = DatabaseHelper.getInstance(
					UxinApplication.getContext()).queryList(
					MessageTheme.class, qb);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deletes the drafts of one type for one message. The result is false both when nothing
	 * matched and when the delete failed.
	 */
	public boolean deleteDraftsByMessage(int type, String messageId) {
		try {
			Dao<MessageTheme, Integer> dao = DatabaseHelper
					.getInstance(UxinApplication.getContext()).getDao(MessageTheme.class);
			DeleteBuilder<MessageTheme, Integer> qb = dao.deleteBuilder();
			Where where = qb.where();
			where.eq("statu", SendState.DRAFT);
			where.and();
			where.eq("message_id", messageId);
			where.and();
			where.eq("message_type", type);
			int num = DatabaseHelper.getInstance(UxinApplication.getContext()).delete(
					MessageTheme.class, qb);
			if (num > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes every field of theme back to its existing row; true only when at least one row
	 * changed.
	 */
	public boolean updateTheme(MessageTheme theme) {
		try {
			int rc = DatabaseHelper.getInstance(UxinApplication.getContext()).update(
					MessageTheme.class, theme);
			if (rc > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Applies a leave status to an already-loaded theme and saves the whole row. Status 3 sets
	 * is_release; others set leave_status. The argument is matched against the row id by
	 * getThemeById. A missing theme raises a NullPointerException, which is caught and gives
	 * false. Otherwise it returns true even if updateTheme changed nothing.
	 */
	public boolean applyLeaveStatus(String messageId, int status){
		try {
		 	MessageTheme theme = getThemeById(messageId);
		 	if (3 == status) {
				theme.is_release = 1;
			} else {
				theme.leave_status = status;
			}
			updateTheme(theme);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns one theme whose message_id matches, or null if the query throws.
	 */
	public MessageTheme findByMessageId(String messageId) {
		MessageTheme theme = null;
		try {
			QueryBuilder<MessageTheme, Integer> qb = DatabaseHelper.getInstance(
					UxinApplication.getContext()).getQueryBuilder(
					MessageTheme.class);
			Where where = qb.where();
			where.eq("message_id", messageId);
			theme = (MessageTheme) DatabaseHelper.getInstance(UxinApplication.getContext())
					.queryObject(MessageTheme.class,qb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return theme;
	}

	/**
	 * Deletes every draft of the type; false also when no draft existed.
	 */
	public boolean deleteDraftsByType(int type) {
		try {
			Dao<MessageTheme, Integer> dao = DatabaseHelper
					.getInstance(UxinApplication.getContext()).getDao(MessageTheme.class);
			DeleteBuilder<MessageTheme, Integer> qb = dao.deleteBuilder();
			Where where = qb.where();
			where.eq("statu", SendState.DRAFT);
			where.and();
			where.eq("message_type", type);
			int num = DatabaseHelper.getInstance(UxinApplication.getContext()).delete(
					MessageTheme.class, qb);
			if (num > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sets is_submit = 1 on the caller's object, then inserts or updates it. The flag stays set on
	 * the object even when the write fails.
	 */
	public boolean submitTheme(MessageTheme theme) {
		try {
			theme.is_submit = 1;
			long num = DatabaseHelper.getInstance(UxinApplication.getContext())
					.insertOrUpdate(MessageTheme.class, theme);
			if (num > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * An empty list returns true without touching the database; otherwise the result is false when
	 * insertOrUpdate reports 0 or less.
	 */
	public boolean saveThemes(List<MessageTheme> themes) {
		try {
			if (themes.size() > 0
					&& DatabaseHelper.getInstance(UxinApplication.getContext())
							.insertOrUpdate(MessageTheme.class, themes) <= 0) {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns all themes of a message, drafts included; null on error.
	 */
	public List<MessageTheme> listByMessageId(String messageId) {
		try {
			QueryBuilder<MessageTheme, Integer> qb = DatabaseHelper.getInstance(
					UxinApplication.getContext()).getQueryBuilder(
					MessageTheme.class);
			Where where = qb.where();
			where.eq("message_id", messageId);
			List<MessageTheme> list = DatabaseHelper.getInstance(
					UxinApplication.getContext()).queryList(
					MessageTheme.class, qb);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 是否超出限定的数量
	 * 
	 * @param type
	 */
	public boolean isOverLimit(int type) {

		// Counts every row of the type, drafts included. For example, 51 rows gives true and 50
		// gives false.
		QueryBuilder<MessageTheme, Integer> qb = dbHelper
				.queryBuilder(MessageTheme.class);
		try {
			Where where = qb.where();
			where.eq("message_type", type);

			long count = qb.countOf();
			if (count > 50) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// An error is reported as over the limit, so trimIfOverLimit will still attempt a
			// trim.
			return true;
		}
		return false;

	}

	/**
	 * Sets is_post_read = 1 and copies theme.parent_id into the row with theme.id in a single
	 * UPDATE. Returns true only when a row changed.
	 */
	public boolean markPostRead(MessageTheme theme) {
		try {
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(UxinApplication
					.getContext());
			Dao<MessageTheme, Integer> dao = dbHelper
					.getDao(MessageTheme.class);
			UpdateBuilder<MessageTheme, Integer> updateBuilder = dao
					.updateBuilder();
			try {
				// updateColumnValue returns the same builder, so both column values and the WHERE
				// clause end up on updateBuilder.
				StatementBuilder<MessageTheme, Integer> statementBuilder = updateBuilder
						.updateColumnValue("is_post_read", 1);
				updateBuilder.updateColumnValue("parent_id", theme.parent_id);
				Where<MessageTheme, Integer> where = statementBuilder.where();
				where.eq("id", theme.id);
				updateBuilder.setWhere(where);

				int update = dbHelper.update(MessageTheme.class, updateBuilder);
				if (update > 0) {
					return true;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Applies server read counts to local themes by message id, skipping entries with an empty id
	 * and themes not stored locally. The result is the AND of every update, and earlier updates
	 * are kept if a later step throws.
	 */
	public boolean syncReadStatus(List<HWContentStatus.HwMsgsEntity> datas) {
		boolean result = true;
		try {
			for (HWContentStatus.HwMsgsEntity entity : datas) {
				if (TextUtils.isEmpty(entity.message_id)) {
					continue;
				}

				MessageTheme theme = getThemeById(entity.message_id);
				if (theme == null) {
					continue;
				}

				int read_num = entity.read_num;
				// The all-read flag needs a positive total: for example, total 30 with read_num 30
				// sets is_all_post_read, while total 0 never does.
				int total = theme.getTotal_num();
				// 检测集体阅读情况
				if (total > 0 && total == read_num) {
					theme.is_all_post_read = 1;
				}
				// The read count is stored in no_read_num as received.
				theme.no_read_num = read_num;

				// 主题同步评阅
				if ("1".equals(entity.is_marking)) {
					theme.is_post_read = 1;
				}
				// The non-short-circuit & still runs updateTheme for every entry after a failure.
				result = result & updateTheme(theme);
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;

	}

	/**
	 * Deletes every theme of the type, drafts included, without touching its comments or likes.
	 */
	public void deleteByType(int type) {
		Dao<MessageTheme, Integer> dao = dbHelper
				.getDao(MessageTheme.class);

		DeleteBuilder<MessageTheme, Integer> deleteBuilder = dao
				.deleteBuilder();
		try {
			Where<MessageTheme, Integer> where = deleteBuilder.where();
			where.eq("message_type", type);
			
			dbHelper.delete(MessageTheme.class, deleteBuilder);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean markMessageAsMarked(String msgId) {
		return markAllThemesAsMarked(msgId);
	}

	/**
	 * Applies each leave status in order. The result reflects only the last entry, and an empty
	 * list returns false.
	 */
	public boolean applyLeaveStatuses(List<LeaveStatus> statuses) {
		boolean result = false;
		try {
			MessageThemeDao dao = new MessageThemeDao();
			for (LeaveStatus leaveStatus : statuses) {
				result = applyLeaveStatus(leaveStatus.message_id,leaveStatus.status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public MessageTheme getThemeById(String themeId) {
		MessageTheme theme = null;
		try {
			QueryBuilder<MessageTheme, Integer> qb = DatabaseHelper.getInstance(
					UxinApplication.getContext()).getQueryBuilder(
					MessageTheme.class);
			Where where = qb.where();
			where.eq("id", themeId);
			theme = (MessageTheme) DatabaseHelper.getInstance(UxinApplication.getContext())
					.queryObject(MessageTheme.class, qb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return theme;
	}

	/**
	 * 删除早期的消息，以维持现存消息数为50
	 */
	public void trimOldThemes(int type) {
		try {
			QueryBuilder<MessageTheme, Integer> qb = dbHelper
					.queryBuilder(MessageTheme.class);
			
			Where where = qb.where();
			where.eq("message_type", type);
			
			qb.selectColumns("create_at").limit(50)
					.orderBy("create_at", false);
			Dao<MessageTheme, Integer> dao = dbHelper
					.getDao(MessageTheme.class);

			DeleteBuilder<MessageTheme, Integer> deleteBuilder = dao.deleteBuilder();
			Where<MessageTheme, Integer> where2 = deleteBuilder.where();
			where2.notIn("create_at", qb).and()
						.eq("message_type", type);

			dbHelper.delete(MessageTheme.class, deleteBuilder);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when a trim was attempted, not whether any row was deleted.
	 */
	public boolean trimIfOverLimit(int type) {
		if (isOverLimit(type)) {
			trimOldThemes(type);
			return true;
		}
		return false;
	}

	/**
	 * Sets is_excellent = 1 on the theme with this id; a missing theme throws inside the try.
	 * Returns false on every path.
	 */
	public boolean markExcellent(String messageId) {
		try {
			MessageThemeDao dao = new MessageThemeDao();
			MessageTheme messageTheme = dao.getThemeById(messageId);
			messageTheme.is_excellent = 1;
			dao.updateTheme(messageTheme);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Clears is_excellent on the theme with this id; the return value is false on every path.
	 */
	public boolean unmarkExcellent(String messageId) {
		try {
			MessageThemeDao dao = new MessageThemeDao();
			MessageTheme messageTheme = dao.getThemeById(messageId);
			messageTheme.is_excellent = 0;
			dao.updateTheme(messageTheme);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sets is_red_flower = 1 on the theme with this id; the return value is false on every path.
	 */
	public boolean markRedFlower(String messageId) {
		try {
			MessageThemeDao dao = new MessageThemeDao();
			MessageTheme messageTheme = dao.getThemeById(messageId);
			messageTheme.is_red_flower = 1;
			dao.updateTheme(messageTheme);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Clears is_red_flower on the theme with this id; the return value is false on every path.
	 */
	public boolean unmarkRedFlower(String messageId) {
		try {
			MessageThemeDao dao = new MessageThemeDao();
			MessageTheme messageTheme = dao.getThemeById(messageId);
			messageTheme.is_red_flower = 0;
			dao.updateTheme(messageTheme);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Counts themes of a message with is_marking = 1; returns 0 on SQL error, where
	 * countMarkingByMessage returns -1.
	 */
	public long countMarkedByMessage(String messageId) {
		QueryBuilder<MessageTheme, Integer> qb = DatabaseHelper.getInstance(
				UxinApplication.getContext()).queryBuilder(MessageTheme.class);
		try {
			Where where = qb.where();
			where.eq("message_id", messageId);
			where.and();
			where.eq("is_marking", 1);
			return qb.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0l;
	}

	/**
	 * Sets is_marking on every theme of the message, then has HwContentDao mark the message
	 * corrected. If listByMessageId returns null, the loop throws and the HwContentDao call is
	 * skipped.
	 */
	public boolean markAllThemesAsMarked(String msgId) {
		try {
			MessageThemeDao dao = new MessageThemeDao();
			List<MessageTheme> themes = listByMessageId(msgId);

			// 设置评阅中状态
			for (MessageTheme theme : themes) {
				theme.is_marking = 1;
				dao.updateTheme(theme);
			}

			new HwContentDao().markCorrectedOnly(msgId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Calls HwContentDao.markCorrected before updating the themes, the reverse of
	 * markAllThemesAsMarked's order. The return value is false on every path.
	 */
	public boolean remarkThemes(String msgId) {
		try {
			MessageThemeDao dao = new MessageThemeDao();
			new HwContentDao().markCorrected(msgId);

			List<MessageTheme> themes = listByMessageId(msgId);

			// 设置评阅中状态
			for (MessageTheme theme : themes) {
				theme.is_marking = 1;
				dao.updateTheme(theme);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Passes a null answer theme, so only the theme row changes and HwContentDao is not called.
	 */
	public boolean markThemeAsMarked(String themeId) {
		return markAsMarked(themeId, null);
	}

	/**
	 * 设置主题为已读
	 * @param msgId
	 */
	public void markMessageRead(String msgId) {
		Dao<MessageTheme, Integer> dao;
		try {
			dao = DatabaseHelper.getInstance(UxinApplication.getContext())
					.getDao(MessageTheme.class);
			UpdateBuilder<MessageTheme, Integer> ub = dao.updateBuilder();
			Where where = ub.updateColumnValue("is_read", 1).where();
			where.eq("message_id", msgId);
			ub.setWhere(where);
			DatabaseHelper.getInstance(UxinApplication.getContext()).update(
					HWContent.class, ub);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the theme's comments and likes before the theme row, so if the final delete fails or
	 * matches nothing, those child rows are already gone.
	 */
	public boolean deleteThemeById(String themeId) {

		try {
			Dao<MessageTheme, Integer> dao = DatabaseHelper
					.getInstance(UxinApplication.getContext()).getDao(MessageTheme.class);
			DeleteBuilder<MessageTheme, Integer> qb = dao.deleteBuilder();
			Where where = qb.where();
			where.eq("id", themeId);
			// 删除评论
			new ThemeCommentDao().deleteByThemeId(themeId);
			// 删除点赞
			new LikeDao().deleteByThemeId(themeId);
			int num = DatabaseHelper.getInstance(UxinApplication.getContext()).delete(
					MessageTheme.class, qb);
			if (num > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
