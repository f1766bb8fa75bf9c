/*
 * A fragment subclass that adds no behaviour of its own: both constructors hand straight to
 * CategoryMessageFragment, and the second passes category, messages and index through unchanged.
 */
package com.obteria.macyandlarry.fragment;

import com.obteria.macyandlarry.entity.Categorys;
import com.obteria.macyandlarry.entity.Message;

import java.util.List;

/**
 * 专家推荐的“最新”页
 */
public class NewestMessageFragment extends CategoryMessageFragment {

    public NewestMessageFragment() {
    }

    public NewestMessageFragment(Categorys category, List<Message> messages, int index) {
        super(category, messages, index);
    }
}
