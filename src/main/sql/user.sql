-- user.db, shipped empty as the asset user.db. DbExtractionTask copies it into the files dir once and
-- never overwrites it; DatabaseHelper attaches it AS user_db. Favourites here mark recipes paid and
-- favourite when the recipes are loaded into Room.
CREATE TABLE user_favourite_recipes (recipeid INTEGER);
