CREATE TABLE IF NOT EXISTS migrations (version TEXT NOT NULL);

CREATE TABLE IF NOT EXISTS itemset (
  id INTEGER NOT NULL,
  is_type INTEGER NOT NULL,
  status INTEGER DEFAULT 0,
  version INTEGER DEFAULT 0,
  meta TEXT,
  category_id INTEGER DEFAULT 0,
  created_at INTEGER DEFAULT 0,
  updated_at INTEGER DEFAULT 0,
  PRIMARY KEY (id, is_type)
);

CREATE TABLE IF NOT EXISTS item (
  id INTEGER NOT NULL,
  itemset_id INTEGER NOT NULL,
  meta TEXT,
  created_at INTEGER DEFAULT 0,
  updated_at INTEGER DEFAULT 0,
  PRIMARY KEY (id, itemset_id)
);

CREATE TABLE IF NOT EXISTS board (
  id INTEGER PRIMARY KEY,
  name TEXT,
  status INTEGER DEFAULT 0,
  meta TEXT,
  unread_count INTEGER DEFAULT 0,
  members TEXT,
  push_alert INTEGER DEFAULT 1,
  created_at INTEGER DEFAULT 0,
  updated_at INTEGER DEFAULT 0,
  since INTEGER DEFAULT 0,
  stickers_since INTEGER DEFAULT 0,
  pages_since INTEGER DEFAULT 0,
  members_since INTEGER DEFAULT 0
);

CREATE TABLE IF NOT EXISTS page (
  id INTEGER NOT NULL,
  board_id INTEGER NOT NULL,
  status INTEGER DEFAULT 0,
  position INTEGER DEFAULT 0,
  name TEXT,
  meta TEXT,
  created_at INTEGER DEFAULT 0,
  updated_at INTEGER DEFAULT 0,
  unread_count INTEGER DEFAULT 0,
  thumbnail_created_at INTEGER DEFAULT 0,
  PRIMARY KEY (id, board_id)
);
CREATE INDEX IF NOT EXISTS page_index1 ON page(board_id);

CREATE TABLE IF NOT EXISTS sticker (
  id INTEGER NOT NULL,
  board_id INTEGER NOT NULL,
  s_type INTEGER DEFAULT 0,
  content TEXT,
  author INTEGER DEFAULT 0,
  meta TEXT,
  attachment TEXT,
  created_at INTEGER DEFAULT 0,
  updated_at INTEGER DEFAULT 0,
  edited_at INTEGER DEFAULT 0,
  editor INTEGER DEFAULT 0,
  status INTEGER DEFAULT 0,
  reactions TEXT DEFAULT '[]',
  page_id INTEGER,
  commented_at INTEGER DEFAULT 0,
  event_at INTEGER DEFAULT 0,
  arrival_status INTEGER DEFAULT 0,
  PRIMARY KEY (id, board_id)
);
CREATE INDEX IF NOT EXISTS sticker_index1 ON sticker(board_id, page_id);
CREATE INDEX IF NOT EXISTS sticker_index2 ON sticker(board_id, event_at);
CREATE INDEX IF NOT EXISTS sticker_index3 ON sticker(board_id, s_type);
CREATE INDEX IF NOT EXISTS sticker_index4 ON sticker(arrival_status);

CREATE TABLE IF NOT EXISTS user (
  id INTEGER PRIMARY KEY,
  status INTEGER DEFAULT 0,
  type INTEGER DEFAULT 0,
  name TEXT,
  badge_type INTEGER DEFAULT 0,
  badge TEXT,
  updated_at INTEGER DEFAULT 0
);

CREATE TABLE IF NOT EXISTS comment (
  id INTEGER PRIMARY KEY,
  board_id INTEGER NOT NULL,
  sticker_id INTEGER NOT NULL,
  content TEXT,
  item_id INTEGER DEFAULT -1,
  author INTEGER DEFAULT 0,
  created_at INTEGER DEFAULT 0,
  updated_at INTEGER DEFAULT 0
);
CREATE INDEX IF NOT EXISTS comment_index1 ON comment(board_id, sticker_id);

CREATE TABLE IF NOT EXISTS achievement (
  id INTEGER PRIMARY KEY,
  type INTEGER DEFAULT 99999,
  trigger_type INTEGER DEFAULT 99999,
  title TEXT,
  message TEXT,
  app_required_version TEXT,
  itemset_ids TEXT,
  description TEXT,
  unlocked INTEGER DEFAULT 0,
  status INTEGER DEFAULT 0
)
