package com.valdador.pwfl.workflow.activity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * The group that the tasks of an activity are redirected to.
 */
@Entity
@Table(name = "activity_redirections")
@Getter
@Setter
public class ActivityRedirection {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String activityId;

	private String groupName;
}
