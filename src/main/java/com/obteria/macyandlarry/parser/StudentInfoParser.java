/*
 * Builds a StudentInfo from a student lookup response: the result code is read first, and only a
 * non-zero result leads on to the error text and the rtnArray entries. Each entry may carry a
 * student object and a studyStage object; their fields are written straight onto the same
 * StudentInfo, so a later entry overwrites an earlier one.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取学生信息
 */
public class StudentInfoParser extends BaseParser {
	private StudentInfo studentInfo;

	@Override
	public ApplicationEntity parse(JSONObject jsonObject) {
		return parseStudentInfo(jsonObject);
	}

	public StudentInfo parseStudentInfo(JSONObject jsonObject) {
		try {
			studentInfo = new StudentInfo();
			int result = 0;
			if (jsonObject.has("result")) {
				result = jsonObject.getInt("result");
				studentInfo.setResult(result);
			}

			// A missing result counts as 0, so the caller gets a StudentInfo holding nothing but
			// defaults.
			if (result == 0) {
				return studentInfo;
			}

			if (jsonObject.has("error")) {
				studentInfo.setError(jsonObject.getString("error"));
			}
			if (jsonObject.has("rtnArray")) {
				JSONArray ja = jsonObject.getJSONArray("rtnArray");
				LogUtil.i("");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject json = ja.getJSONObject(i);
					if (json.has("student")) {
						JSONObject stu = json.getJSONObject("student");
						if (stu.has("studentNumber")) {
							studentInfo.setStudentNumber(stu.optString("studentNumber"));
							studentInfo.studentAccount = stu.optString("studentNumber");
						}
						
						// studentAccount comes from studentNumber first; the studentAccount key is
						// used only when that left it empty.
						if(StringUtil.getNotNullStr(studentInfo.studentAccount).length() <= 0){
							if(stu.has("studentAccount")){
								studentInfo.studentAccount=stu.optString("studentAccount");
							}
						}
						studentInfo.gradeCode = stu.optString("gradeCode");
						studentInfo.cardType = stu.optString("cardType");
						studentInfo.patCard = stu.optString("patCard");
						studentInfo.concatNumber = stu.optString("concatNumber");
					}
					if (json.has("studyStage")) {
						// studyStage is compared as text so that a JSON null value is skipped
						// rather than passed to getJSONObject.
						String nullStr = "null";
						if (!nullStr.equals(json.getString("studyStage"))) {
							JSONObject study = json.getJSONObject("studyStage");
							if (study.has("studyStageCode")) {
								studentInfo.studyStageCode = study.optString("studyStageCode");
							}
							if (study.has("studyStageName")) {
								studentInfo.studyStageName = study.optString("studyStageName");
							}
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return studentInfo;
	}
}
