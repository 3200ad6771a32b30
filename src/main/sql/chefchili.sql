-- The recipe database shipped with the app (asset 403/chefchili.zip holding chefchili.db).
-- build/assets.py runs this file through python3's sqlite3 module; DbExtractionTask unzips the
-- result into the files dir, where DatabaseHelper opens it and attaches user.db (user.sql).
--
-- Only the tables and columns DatabaseHelper's SQL reads or writes. Encodings its LIKE patterns need:
--   recipe tag columns (course, food_type, taste_bud, action, type_of_diet, country, continent):
--     ",v1,v2," (matched as '%,v,%'); type_of_diet values lower case.
--   recipe.ingredients: entries "qty text|unit| name|note|qty number" joined by ","; every token
--     non-empty (StringTokenizer drops empty ones, and an entry without its 5th token is dropped);
--     the number is "null" for unmeasured items; name = ingredient.ingredient_name. The space before
--     the name lets the ingredient search (' '||ingredients like '% name%') find it; the name is trimmed.
--   recipe.base_ing: "|b1|b2|", the k-th name belonging to the k-th ingredient; " " for none.
--   recipe.also_known_as: "a|b", optionally with ":hindi" / ":french" after a name.
--   base_ingredient.also_known_as: "a,b"; ingredient.aka: "a, b", optionally with ":hindi".
--   tips.base_ingredient: ",id1,id2," (base_ingredient ids).
--   ingredient_name_exceptions.Exceptions: "|w1|w2|w3": spellings searched together.
--   soundx: utils.Soundex.soundex(recipe_name / tag_name).
-- recipe_id must stay the first column of recipe (DatabaseHelper reads "select *" column 0).

CREATE TABLE recipe (recipe_id INTEGER PRIMARY KEY, recipe_name TEXT, image TEXT, rating REAL, rank INTEGER,
  servings INTEGER, actual_time TEXT, calories_value REAL, is_paid INTEGER DEFAULT 0, beef_flag INTEGER DEFAULT 0,
  pork_flag INTEGER DEFAULT 0, is_veg INTEGER DEFAULT 0, is_vegan INTEGER DEFAULT 0, is_nonveg INTEGER DEFAULT 0,
  Liqueur INTEGER DEFAULT 0, ingredients TEXT, method TEXT, base_ing TEXT, type_of_diet TEXT, course TEXT,
  food_type TEXT, taste_bud TEXT, action TEXT, country TEXT, continent TEXT, ethnicity TEXT, eating_time TEXT,
  occasion TEXT, flavor TEXT, theme TEXT, festival TEXT, season TEXT, also_known_as TEXT, soundx TEXT, video_url TEXT);
CREATE TABLE recipe_base_ing (recipe_id INTEGER, base_ing_name TEXT);
CREATE TABLE home_category (cat_id INTEGER, home_category_name TEXT, home_category_name_english TEXT,
  table_name TEXT, status INTEGER, [order] INTEGER);
CREATE TABLE category (cat_id INTEGER, category_name TEXT, table_name TEXT, status INTEGER, [order] INTEGER);
-- one lookup table per tag column named in category or opened by CourseList (T_id, T_name, counts)
CREATE TABLE course (course_id INTEGER, course_name TEXT, status INTEGER, image TEXT, recipe_count INTEGER,
  recipe_count_veg INTEGER, recipe_count_vegan INTEGER, recipe_count_non_veg INTEGER);
CREATE TABLE food_type (food_type_id INTEGER, food_type_name TEXT, status INTEGER, image TEXT, recipe_count INTEGER,
  recipe_count_veg INTEGER, recipe_count_vegan INTEGER, recipe_count_non_veg INTEGER);
CREATE TABLE taste_bud (taste_bud_id INTEGER, taste_bud_name TEXT, status INTEGER, image TEXT, recipe_count INTEGER,
  recipe_count_veg INTEGER, recipe_count_vegan INTEGER, recipe_count_non_veg INTEGER);
CREATE TABLE action (action_id INTEGER, action_name TEXT, status INTEGER, image TEXT, recipe_count INTEGER,
  recipe_count_veg INTEGER, recipe_count_vegan INTEGER, recipe_count_non_veg INTEGER);
CREATE TABLE type_of_diet (type_of_diet_id INTEGER, type_of_diet_name TEXT, status INTEGER, image TEXT,
  recipe_count INTEGER, recipe_count_veg INTEGER, recipe_count_vegan INTEGER, recipe_count_non_veg INTEGER);
CREATE TABLE country (country_id INTEGER, country_name TEXT, status INTEGER, image TEXT, recipe_count INTEGER,
  recipe_count_veg INTEGER, recipe_count_vegan INTEGER, recipe_count_non_veg INTEGER);
CREATE TABLE base_ingredient (id INTEGER PRIMARY KEY, base_ing_name TEXT, base_ing_image TEXT, also_known_as TEXT,
  language_id INTEGER, item_status INTEGER DEFAULT 1, ing_type TEXT, ing_sub_type TEXT, rich_value TEXT,
  beef_flag INTEGER DEFAULT 0, pork_flag INTEGER DEFAULT 0);
CREATE TABLE base_ingredient_nutritional_value (base_ing_id INTEGER, ingredient_type TEXT,
  calories REAL, carbohydrate_g REAL, fiber_g REAL, sugars_g REAL, starch_g REAL, saturated_fat_g REAL, fat_g REAL,
  monounsaturated_fat REAL, polyunsaturated_fat REAL, protein_g REAL, vitamin_A_mcg REAL, vitamin_C_mg REAL,
  vitamin_D_iu REAL, vitamin_E_mg REAL, vitamin_K_mcg REAL, alanine_g REAL, vitamin_B1 REAL, riboflavin_mg REAL,
  niacin_mg REAL, vitamin_B6_mg REAL, folate_mcg REAL, vitamin_B12_mcg REAL, vitamin_D2_D3_mcg REAL,
  pantothenic_acid_mg REAL, choline_mg REAL, betaine_mg REAL, calcium_mg REAL, iron_mg REAL, magnesium_mg REAL,
  phosphorus_mg REAL, potassium_mg REAL, sodium_mg REAL, zinc_mg REAL, copper_mg REAL, manganese_mg REAL,
  selenium_mcg REAL, fluoride_mcg REAL, carotene_alpha_mcg REAL, carotene_beta_mcg REAL, cryptoxanthin_beta_mcg REAL,
  folic_acid_mcg REAL, lutein_zeaxanthin_mcg REAL, lycopene_mcg REAL, retinol_mcg REAL, tocopherol_beta_mg REAL,
  tocopherol_delta_mg REAL, tocopherol_gamma_mg REAL, arginine_g REAL, aspartic_acid_g REAL, cystine_g REAL,
  glutamic_acid_g REAL, glycine_g REAL, histidine_g REAL, isoleucine_g REAL, leucine_g REAL, lysine_g REAL,
  methionine_g REAL, phenylalanine_g REAL, proline_g REAL, serine_g REAL, threonine_g REAL, tryptophan_g REAL,
  tyrosine_g REAL, valine_g REAL, fructose_g REAL, galactose_g REAL, glucose_dextrose_g REAL, lactose_g REAL,
  maltose_g REAL, sucrose_g REAL, saturated_fatty_acids_g REAL, butanoic_acid_g REAL, decanoic_acid_g REAL,
  docosanoic_acid_g REAL, pentadecanoic_acid_g REAL, dodecanoic_acid_g REAL, eicosanoic_acid_g REAL,
  heptadecanoic_acid_g REAL, hexadecanoic_acid_g REAL, hexanoic_acid_g REAL, octadecanoic_acid_g REAL,
  octanoic_acid_g REAL, tetracosanoic_acid_g REAL, tetradecanoic_acid_g REAL, docosenoic_acid_g REAL,
  eicosenoic_acid_g REAL, heptadecenoic_acid_g REAL, hexadecenoic_acid_g REAL, octadecenoic_acid_g REAL,
  pentadecenoic_acid_g REAL, tetradecenoic_acid_g REAL, cisciseicosadienoicn6_acid_g REAL,
  docosahexaenoicn_acid_g REAL, docosapentaenoicn_acid_g REAL, eicosadienoic_acid_g REAL,
  eicosapentaenoicn_acid_g REAL, eicosatetraenoic_acid_g REAL, octadecadienoic_acid_g REAL,
  octadecatetraenoic_acid_g REAL, octadecatrienoic_acid_g REAL, cholesterol_mg REAL, caffeine_mg REAL, water_g REAL,
  phytosterols_mg REAL, alcoholethyl_g REAL, ash_g REAL, dihydrophylloquinone_mcg REAL, theobromine_mg REAL);
-- a nutrient is shown only when nutrition_unit has a row named exactly like its column
CREATE TABLE nutrition_unit (nutrition_name TEXT, ui_name TEXT, unit TEXT);
CREATE TABLE nutrition (nutrition_name TEXT, daily_values TEXT);
-- soundx, beef_flag and pork_flag live here only: a join with actual_xref_base_ingredient names them unqualified
CREATE TABLE ingredient (ingredient_id INTEGER PRIMARY KEY, ingredient_name TEXT, tag_name TEXT, aka TEXT,
  soundx TEXT, status INTEGER DEFAULT 1, beef_flag INTEGER DEFAULT 0, pork_flag INTEGER DEFAULT 0);
CREATE TABLE actual_xref_base_ingredient (actual_ing_id INTEGER, base_ing_id INTEGER);
CREATE TABLE ingredient_name_exceptions (Exceptions TEXT);
CREATE TABLE tbl_units (units TEXT, gram_equivalent TEXT);
CREATE TABLE size (zip_size INTEGER);
-- description UNIQUE: inserting a step twice returns -1, which ContributeActivity reads as a duplicate
CREATE TABLE method_desc (_id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT UNIQUE);
CREATE TABLE word_of_day (message TEXT, column_name TEXT, separator TEXT, status INTEGER);
CREATE TABLE tips (tips_msg TEXT, sub_cat TEXT, base_ingredient TEXT, status INTEGER);
CREATE TABLE benefits_tips (base_ing_id INTEGER, benefits TEXT, image TEXT);
CREATE TABLE ld_word (language_id INTEGER, meaning TEXT);
CREATE TABLE tbl_base_appliances (appliance_name TEXT, appliance_image TEXT);
CREATE TABLE tbl_base_appliances_xref_action (appliances_name TEXT, action_name TEXT);

-- Home tiles: home_category_name is what HomeTilesFragment dispatches on.
INSERT INTO home_category VALUES
  (1, 'Courses', 'Courses', 'course', 1, 1),
  (2, 'Taste Buds', 'Taste Buds', 'taste_bud', 1, 2),
  (3, 'Accompaniment', 'Accompaniment', 'food_type', 1, 3),
  (4, 'Cooking Type', 'Cooking Type', 'action', 1, 4),
  (5, 'Appliances', 'Appliances', 'tbl_base_appliances', 1, 5),
  (6, 'Cook With', 'Cook With', 'base_ingredient', 1, 6),
  (7, 'All Recipes', 'All Recipes', 'recipe', 1, 7),
  (8, 'Tips', 'Tips', 'tips', 1, 8),
  (9, 'EduBank', 'EduBank', 'user_favourite_recipes', 1, 9);

-- Filter categories: each table_name is a recipe tag column with a lookup table of that name.
INSERT INTO category VALUES
  (1, 'Course', 'course', 1, 1),
  (2, 'Food Type', 'food_type', 1, 2),
  (3, 'Taste', 'taste_bud', 1, 3),
  (4, 'Cooking Type', 'action', 1, 4),
  (5, 'Diet', 'type_of_diet', 1, 5),
  (6, 'Cuisine', 'country', 1, 6);

INSERT INTO course (course_id, course_name, status) VALUES
  (1, 'Soup', 1), (2, 'Starter', 1), (3, 'Main Course', 1), (4, 'Side Dish', 1), (5, 'Dessert', 1),
  (6, 'Breakfast', 1), (7, 'Beverage', 1);
INSERT INTO food_type (food_type_id, food_type_name, status) VALUES
  (1, 'Soup', 1), (2, 'Snack', 1), (3, 'Salad', 1), (4, 'Rice', 1), (5, 'Curry', 1), (6, 'Pasta', 1),
  (7, 'Bread', 1), (8, 'Sweet', 1), (9, 'Drink', 1);
INSERT INTO taste_bud (taste_bud_id, taste_bud_name, status) VALUES
  (1, 'Spicy', 1), (2, 'Tangy', 1), (3, 'Savory', 1), (4, 'Sweet', 1), (5, 'Creamy', 1);
INSERT INTO action (action_id, action_name, status) VALUES
  (1, 'Boil', 1), (2, 'Simmer', 1), (3, 'Fry', 1), (4, 'Grill', 1), (5, 'Bake', 1), (6, 'No Cook', 1),
  (7, 'Blend', 1), (8, 'Steam', 1);
INSERT INTO type_of_diet (type_of_diet_id, type_of_diet_name, status) VALUES
  (1, 'Vegetarian', 1), (2, 'Vegan', 1), (3, 'Meat', 1), (4, 'Poultry', 1), (5, 'Seafood', 1),
  (6, 'Gluten Free', 1), (7, 'High Protein', 1);
INSERT INTO country (country_id, country_name, status) VALUES
  (1, 'India', 1), (2, 'Greece', 1), (3, 'China', 1), (4, 'Italy', 1), (5, 'USA', 1), (6, 'International', 1);

-- Appliances list the cooking types they are used for; Steam has no recipe, so Steamer is not offered.
INSERT INTO tbl_base_appliances VALUES
  ('Stove', 'appliance_stove.png'), ('Oven', 'appliance_oven.png'), ('Blender', 'appliance_blender.png'),
  ('Mixing Bowl', 'appliance_mixing_bowl.png'), ('Steamer', 'appliance_steamer.png');
INSERT INTO tbl_base_appliances_xref_action VALUES
  ('Stove', 'Boil'), ('Stove', 'Simmer'), ('Stove', 'Fry'), ('Oven', 'Bake'), ('Oven', 'Grill'),
  ('Blender', 'Blend'), ('Mixing Bowl', 'No Cook'), ('Steamer', 'Steam');

-- rich_value: Green = rich in nutrients, Amber = eat in moderation, '' = neither.
INSERT INTO base_ingredient (id, base_ing_name, base_ing_image, also_known_as, language_id, ing_type, ing_sub_type,
    rich_value, beef_flag) VALUES
  (1, 'tomato', 'tomato.png', NULL, 1, 'Vegetables', 'Fresh', 'Green', 0),
  (2, 'onion', 'onion.png', NULL, 2, 'Vegetables', 'Fresh', '', 0),
  (3, 'garlic', 'garlic.png', NULL, NULL, 'Vegetables', 'Fresh', '', 0),
  (4, 'ginger', 'ginger.png', NULL, NULL, 'Vegetables', 'Fresh', '', 0),
  (5, 'olive oil', 'olive_oil.png', NULL, NULL, 'Oils', NULL, 'Amber', 0),
  (6, 'butter', 'butter.png', NULL, NULL, 'Dairy', 'Butter and Cream', 'Amber', 0),
  (7, 'salt', 'salt.png', NULL, NULL, NULL, NULL, '', 0),
  (8, 'black pepper', 'black_pepper.png', NULL, NULL, 'Spices', 'Ground', '', 0),
  (9, 'red lentils', 'red_lentils.png', 'masoor dal', NULL, 'Pulses', NULL, 'Green', 0),
  (10, 'paneer', 'paneer.png', 'cottage cheese', NULL, 'Dairy', 'Cheese', '', 0),
  (11, 'chicken', 'chicken.png', NULL, NULL, 'Meat and Poultry', 'Poultry', '', 0),
  (12, 'yogurt', 'yogurt.png', 'curd,dahi', 4, 'Dairy', 'Milk and Yogurt', 'Green', 0),
  (13, 'chili powder', 'chili_powder.png', 'red chilli powder,lal mirch', NULL, 'Spices', 'Ground', '', 0),
  (14, 'garam masala', 'garam_masala.png', NULL, NULL, 'Spices', 'Ground', '', 0),
  (15, 'cucumber', 'cucumber.png', NULL, NULL, 'Vegetables', 'Fresh', '', 0),
  (16, 'feta cheese', 'feta_cheese.png', NULL, NULL, 'Dairy', 'Cheese', 'Amber', 0),
  (17, 'olives', 'olives.png', NULL, NULL, 'Pantry', NULL, '', 0),
  (18, 'rice', 'rice.png', NULL, NULL, 'Grains', 'Rice', '', 0),
  (19, 'carrot', 'carrot.png', NULL, NULL, 'Vegetables', 'Fresh', 'Green', 0),
  (20, 'soy sauce', 'soy_sauce.png', NULL, NULL, 'Pantry', 'Sauces', '', 0),
  (21, 'cream', 'cream.png', NULL, NULL, 'Dairy', 'Butter and Cream', 'Amber', 0),
  (22, 'spinach', 'spinach.png', 'palak', 3, 'Vegetables', 'Leafy', 'Green', 0),
  (23, 'beef', 'beef.png', NULL, NULL, 'Meat and Poultry', 'Meat', '', 1),
  (24, 'pasta', 'pasta.png', NULL, NULL, 'Grains', 'Flour and Pasta', '', 0),
  (25, 'flour', 'flour.png', 'maida,plain flour', NULL, 'Grains', 'Flour and Pasta', '', 0),
  (26, 'sugar', 'sugar.png', NULL, NULL, 'Baking', NULL, 'Amber', 0),
  (27, 'cocoa', 'cocoa.png', NULL, NULL, 'Baking', NULL, '', 0),
  (28, 'milk', 'milk.png', NULL, NULL, 'Dairy', 'Milk and Yogurt', '', 0),
  (29, 'banana', 'banana.png', NULL, NULL, 'Fruits', NULL, 'Green', 0),
  (30, 'mango', 'mango.png', NULL, NULL, 'Fruits', NULL, 'Green', 0),
  (31, 'cumin', 'cumin.png', 'jeera', 5, 'Spices', 'Whole', '', 0),
  (32, 'cardamom', 'cardamom.png', 'elaichi', NULL, 'Spices', 'Whole', '', 0),
  (33, 'baking powder', 'baking_powder.png', NULL, NULL, 'Baking', NULL, '', 0),
  (34, 'bell pepper', 'bell_pepper.png', 'capsicum', NULL, 'Vegetables', 'Fresh', 'Green', 0),
  (35, 'lemon', 'lemon.png', NULL, NULL, 'Fruits', NULL, '', 0),
  (36, 'coriander leaves', 'coriander_leaves.png', 'cilantro,dhania', NULL, 'Vegetables', 'Leafy', 'Green', 0),
  (37, 'peas', 'peas.png', 'matar', NULL, 'Vegetables', 'Fresh', 'Green', 0),
  (38, 'vegetable oil', 'vegetable_oil.png', NULL, NULL, 'Oils', NULL, 'Amber', 0),
  (39, 'green chilli', 'green_chilli.png', NULL, NULL, 'Vegetables', 'Fresh', '', 0);

-- the local-language name searchBaseIngredients shows next to a base ingredient
INSERT INTO ld_word VALUES (1, 'Tamatar'), (2, 'Pyaz'), (3, 'Palak'), (4, 'Dahi'), (5, 'Jeera');

-- Approximate values per 100 g; columns left out are unknown (NULL). ingredient_type drives the veg/vegan filter.
INSERT INTO base_ingredient_nutritional_value (base_ing_id, ingredient_type, calories, carbohydrate_g, fiber_g,
    sugars_g, fat_g, saturated_fat_g, protein_g, vitamin_C_mg, calcium_mg, iron_mg, potassium_mg, sodium_mg,
    cholesterol_mg, water_g) VALUES
  (1, 'Vegetable', 18, 3.9, 1.2, 2.6, 0.2, 0.03, 0.9, 14, 10, 0.3, 237, 5, 0, 94.5),
  (2, 'Vegetable', 40, 9.3, 1.7, 4.2, 0.1, 0.04, 1.1, 7.4, 23, 0.2, 146, 4, 0, 89),
  (3, 'Vegetable', 149, 33, 2.1, 1, 0.5, 0.09, 6.4, 31, 181, 1.7, 401, 17, 0, 59),
  (4, 'Vegetable', 80, 18, 2, 1.7, 0.8, 0.2, 1.8, 5, 16, 0.6, 415, 13, 0, 79),
  (5, 'Oil', 884, 0, 0, 0, 100, 14, 0, 0, 1, 0.6, 1, 2, 0, 0),
  (6, 'Dairy', 717, 0.1, 0, 0.1, 81, 51, 0.9, 0, 24, 0, 24, 11, 215, 16),
  (7, 'Spice', 0, 0, 0, 0, 0, 0, 0, 0, 24, 0.3, 8, 38700, 0, 0.2),
  (8, 'Spice', 251, 64, 25, 0.6, 3.3, 1.4, 10, 0, 443, 9.7, 1329, 20, 0, 12),
  (9, 'Legume', 358, 63, 11, 2, 2.2, 0.4, 24, 1.7, 48, 7.4, 578, 7, 0, 8),
  (10, 'Dairy', 321, 3.6, 0, 2.6, 25, 16, 21, 0, 480, 0.2, 100, 18, 70, 50),
  (11, 'Poultry', 120, 0, 0, 0, 2.6, 0.6, 22.5, 0, 5, 0.4, 334, 45, 73, 75),
  (12, 'Dairy', 61, 4.7, 0, 4.7, 3.3, 2.1, 3.5, 0.5, 121, 0.1, 155, 46, 13, 88),
  (13, 'Spice', 282, 50, 35, 7.2, 14, 2.5, 13.5, 0.7, 330, 17, 1950, 77, 0, 11),
  (14, 'Spice', 379, 45, 15, 2.6, 15, 1.5, 15, 0, 430, 14, 1200, 96, 0, 9),
  (15, 'Vegetable', 15, 3.6, 0.5, 1.7, 0.1, 0.04, 0.7, 2.8, 16, 0.3, 147, 2, 0, 95),
  (16, 'Dairy', 264, 4.1, 0, 4.1, 21, 15, 14, 0, 493, 0.7, 62, 917, 89, 55),
  (17, 'Fruit', 115, 6.3, 3.2, 0, 10.7, 1.4, 0.8, 0.9, 88, 3.3, 8, 735, 0, 80),
  (18, 'Grain', 365, 80, 1.3, 0.1, 0.7, 0.2, 7.1, 0, 28, 0.8, 115, 5, 0, 12),
  (19, 'Vegetable', 41, 9.6, 2.8, 4.7, 0.2, 0.04, 0.9, 5.9, 33, 0.3, 320, 69, 0, 88),
  (20, 'Condiment', 53, 4.9, 0.8, 0.4, 0.6, 0.1, 8.1, 0, 33, 1.5, 435, 5490, 0, 71),
  (21, 'Dairy', 340, 2.8, 0, 2.9, 36, 23, 2.1, 0.6, 66, 0, 95, 27, 113, 58),
  (22, 'Vegetable', 23, 3.6, 2.2, 0.4, 0.4, 0.06, 2.9, 28, 99, 2.7, 558, 79, 0, 91),
  (23, 'Meat', 254, 0, 0, 0, 20, 7.6, 17, 0, 18, 1.9, 270, 66, 71, 62),
  (24, 'Grain', 371, 75, 3.2, 2.7, 1.5, 0.3, 13, 0, 21, 1.3, 223, 6, 0, 9),
  (25, 'Grain', 364, 76, 2.7, 0.3, 1, 0.2, 10, 0, 15, 1.2, 107, 2, 0, 12),
  (26, 'Sweetener', 387, 100, 0, 100, 0, 0, 0, 0, 1, 0, 2, 1, 0, 0),
  (27, 'Baking', 228, 58, 37, 1.8, 14, 8, 20, 0, 128, 13.9, 1524, 21, 0, 3),
  (28, 'Dairy', 61, 4.8, 0, 5.1, 3.3, 1.9, 3.2, 0, 113, 0, 132, 43, 10, 88),
  (29, 'Fruit', 89, 23, 2.6, 12, 0.3, 0.1, 1.1, 8.7, 5, 0.3, 358, 1, 0, 75),
  (30, 'Fruit', 60, 15, 1.6, 13.7, 0.4, 0.1, 0.8, 36, 11, 0.2, 168, 1, 0, 84),
  (31, 'Spice', 375, 44, 10.5, 2.3, 22, 1.5, 18, 7.7, 931, 66, 1788, 168, 0, 8),
  (32, 'Spice', 311, 68, 28, 0, 6.7, 0.7, 10.8, 21, 383, 14, 1119, 18, 0, 8),
  (33, 'Baking', 53, 28, 0.2, 0, 0, 0, 0, 0, 5876, 11, 20, 10600, 0, 5),
  (34, 'Vegetable', 31, 6, 2.1, 4.2, 0.3, 0.03, 1, 128, 7, 0.4, 211, 4, 0, 92),
  (35, 'Fruit', 29, 9.3, 2.8, 2.5, 0.3, 0.04, 1.1, 53, 26, 0.6, 138, 2, 0, 89),
  (36, 'Vegetable', 23, 3.7, 2.8, 0.9, 0.5, 0.01, 2.1, 27, 67, 1.8, 521, 46, 0, 92),
  (37, 'Vegetable', 81, 14, 5.7, 5.7, 0.4, 0.07, 5.4, 40, 25, 1.5, 244, 5, 0, 79),
  (38, 'Oil', 884, 0, 0, 0, 100, 7, 0, 0, 0, 0, 0, 0, 0, 0),
  (39, 'Vegetable', 40, 9.5, 1.5, 5.1, 0.2, 0.02, 2, 242, 14, 1, 340, 7, 0, 88);

-- The daily values are looked up with nutrition_name like '%column%', where the last row found
-- wins, so saturated_fat_g comes before fat_g.
INSERT INTO nutrition_unit VALUES
  ('calories', 'Calories', 'kcal'), ('carbohydrate_g', 'Carbohydrate', 'g'), ('fiber_g', 'Fibre', 'g'),
  ('sugars_g', 'Sugars', 'g'), ('saturated_fat_g', 'Saturated fat', 'g'), ('fat_g', 'Fat', 'g'),
  ('protein_g', 'Protein', 'g'), ('vitamin_C_mg', 'Vitamin C', 'mg'), ('calcium_mg', 'Calcium', 'mg'),
  ('iron_mg', 'Iron', 'mg'), ('potassium_mg', 'Potassium', 'mg'), ('sodium_mg', 'Sodium', 'mg'),
  ('cholesterol_mg', 'Cholesterol', 'mg'), ('water_g', 'Water', 'g');
INSERT INTO nutrition VALUES
  ('calories', '2000'), ('carbohydrate_g', '275'), ('fiber_g', '28'), ('sugars_g', '50'),
  ('saturated_fat_g', '20'), ('fat_g', '78'), ('protein_g', '50'), ('vitamin_C_mg', '90'),
  ('calcium_mg', '1300'), ('iron_mg', '18'), ('potassium_mg', '4700'), ('sodium_mg', '2300'),
  ('cholesterol_mg', '300'), ('water_g', '');

-- The ingredients as recipes name them; tag_name is what the ingredient search offers.
INSERT INTO ingredient (ingredient_id, ingredient_name, tag_name, aka, soundx, beef_flag) VALUES
  (1, 'tomato', 'tomato', 'tamatar:hindi', 't53', 0),
  (2, 'cherry tomato', 'cherry tomato', NULL, 'c635', 0),
  (3, 'onion', 'onion', 'pyaz:hindi', 'o5', 0),
  (4, 'garlic', 'garlic', 'lahsun:hindi', 'g642', 0),
  (5, 'ginger', 'ginger', 'adrak:hindi', 'g526', 0),
  (6, 'olive oil', 'olive oil', NULL, 'o414', 0),
  (7, 'butter', 'butter', NULL, 'b36', 0),
  (8, 'salt', 'salt', NULL, 's43', 0),
  (9, 'black pepper', 'black pepper', 'kali mirch:hindi', 'b421', 0),
  (10, 'red lentils', 'red lentils', 'masoor dal:hindi', 'r345', 0),
  (11, 'paneer', 'paneer', 'cottage cheese', 'p56', 0),
  (12, 'boneless chicken', 'boneless chicken', 'chicken breast', 'b542', 0),
  (13, 'yogurt', 'yogurt', 'curd, dahi:hindi', 'y263', 0),
  (14, 'red chili powder', 'red chili powder', 'lal mirch:hindi', 'r324', 0),
  (15, 'garam masala', 'garam masala', NULL, 'g652', 0),
  (16, 'cucumber', 'cucumber', 'kheera:hindi', 'c251', 0),
  (17, 'feta cheese', 'feta cheese', NULL, 'f32', 0),
  (18, 'black olives', 'black olives', NULL, 'b424', 0),
  (19, 'basmati rice', 'basmati rice', NULL, 'b253', 0),
  (20, 'carrot', 'carrot', 'gajar:hindi', 'c63', 0),
  (21, 'soy sauce', 'soy sauce', NULL, 's2', 0),
  (22, 'fresh cream', 'fresh cream', 'malai:hindi', 'f626', 0),
  (23, 'spinach', 'spinach', 'palak:hindi', 's152', 0),
  (24, 'minced beef', 'minced beef', 'ground beef', 'm523', 1),
  (25, 'spaghetti', 'spaghetti', NULL, 's123', 0),
  (26, 'all-purpose flour', 'all-purpose flour', 'plain flour, maida:hindi', 'a416', 0),
  (27, 'sugar', 'sugar', 'cheeni:hindi', 's26', 0),
  (28, 'cocoa powder', 'cocoa powder', NULL, 'c213', 0),
  (29, 'milk', 'milk', 'doodh:hindi', 'm42', 0),
  (30, 'banana', 'banana', 'kela:hindi', 'b5', 0),
  (31, 'mango', 'mango', 'aam:hindi', 'm52', 0),
  (32, 'cumin seeds', 'cumin seeds', 'jeera:hindi', 'c523', 0),
  (33, 'green cardamom', 'green cardamom', 'elaichi:hindi', 'g652', 0),
  (34, 'baking powder', 'baking powder', NULL, 'b252', 0),
  (35, 'green bell pepper', 'green bell pepper', 'capsicum', 'g651', 0),
  (36, 'lemon juice', 'lemon juice', 'nimbu:hindi', 'l52', 0),
  (37, 'coriander leaves', 'coriander leaves', 'cilantro, dhania:hindi', 'c653', 0),
  (38, 'green peas', 'green peas', 'matar:hindi', 'g651', 0),
  (39, 'water', 'water', 'pani:hindi', 'w36', 0),
  (40, 'vegetable oil', 'vegetable oil', NULL, 'v231', 0),
  (41, 'green chilli', 'green chilli', 'hari mirch:hindi', 'g652', 0);
INSERT INTO actual_xref_base_ingredient VALUES
  (1, 1), (2, 1), (3, 2), (4, 3), (5, 4), (6, 5), (7, 6), (8, 7), (9, 8), (10, 9), (11, 10), (12, 11), (13, 12),
  (14, 13), (15, 14), (16, 15), (17, 16), (18, 17), (19, 18), (20, 19), (21, 20), (22, 21), (23, 22), (24, 23),
  (25, 24), (26, 25), (27, 26), (28, 27), (29, 28), (30, 29), (31, 30), (32, 31), (33, 32), (34, 33), (35, 34),
  (36, 35), (37, 36), (38, 37), (40, 38), (41, 39);
INSERT INTO ingredient_name_exceptions VALUES ('|chilli|chili|chile'), ('|yogurt|yoghurt|curd'), ('|coriander|cilantro');

-- getGramEquivalent matches units like '%unit%' and takes the first row, so shorter units come first.
INSERT INTO tbl_units VALUES
  ('g', '1'), ('kg', '1000'), ('l', '1000'), ('ml', '1'), ('cup', '240'), ('tbsp', '15'), ('tsp', '5'),
  ('oz', '28.35'), ('lb', '453.6'), ('fl oz', '29.57'), ('in.', '0'), ('cloves', '0'), ('pcs', '0'),
  ('as required', '0'), ('as per taste', '0');

INSERT INTO size VALUES (1);

INSERT INTO method_desc (description) VALUES
  ('Heat the oil in a pan over medium heat.'),
  ('Add the chopped onion and cook until golden.'),
  ('Bring to a boil, then lower the heat and simmer.'),
  ('Season with salt and pepper to taste.'),
  ('Garnish and serve hot.');

INSERT INTO word_of_day VALUES ('A taste of', 'country', ',', 1), ('Something', 'taste_bud', ',', 1);

INSERT INTO recipe (recipe_id, recipe_name, image, rating, rank, servings, actual_time, calories_value,
    is_veg, is_vegan, is_nonveg, beef_flag, type_of_diet, course, food_type, taste_bud, action, country, continent,
    also_known_as, soundx, ingredients, base_ing, method) VALUES
  (1, 'Tomato Soup', 'tomato_soup.png', 4.3, 90, 4, '30', 90, 1, 1, 0, 0,
   ',vegetarian,vegan,gluten free,', ',Soup,', ',Soup,', ',Tangy,', ',Boil,Blend,', ',International,', NULL,
   NULL, 't532',
   '6|pcs| tomato|chopped|6,1|pcs| onion|chopped|1,2|cloves| garlic|crushed|2,1|tbsp| olive oil|for frying|1,3|cup| water|as needed|3,0|as per taste| salt|to taste|null,0.5|tsp| black pepper|ground|0.5',
   '|tomato|onion|garlic|olive oil| |salt|black pepper|',
   '1. Heat the olive oil in a pot and cook the onion and garlic until soft.
2. Add the tomatoes and cook for five minutes.
3. Pour in the water, bring to a boil and simmer for 15 minutes.
4. Blend until smooth, season with salt and pepper and serve hot.'),
  (2, 'Lentil Soup', 'lentil_soup.png', 4.1, 70, 4, '35', 180, 1, 1, 0, 0,
   ',vegetarian,vegan,gluten free,high protein,', ',Soup,', ',Soup,', ',Savory,', ',Boil,Simmer,', ',India,', ',Asia,',
   'dal shorba:hindi', 'l534',
   '1|cup| red lentils|rinsed|1,4|cup| water|as needed|4,1|pcs| onion|chopped|1,1|tsp| cumin seeds|whole|1,1|in.| ginger|grated|1,1|tbsp| vegetable oil|for tempering|1,1|tbsp| lemon juice|fresh|1,0|as per taste| salt|to taste|null',
   '|red lentils| |onion|cumin|ginger|vegetable oil|lemon|salt|',
   '1. Boil the lentils in the water with a little salt until very soft.
2. Heat the oil, add the cumin seeds, then the onion and ginger, and cook until golden.
3. Stir this into the lentils and simmer for five minutes.
4. Finish with lemon juice and serve.'),
  (3, 'Paneer Tikka', 'paneer_tikka.png', 4.6, 95, 4, '40', 260, 1, 0, 0, 0,
   ',vegetarian,gluten free,high protein,', ',Starter,', ',Snack,', ',Spicy,', ',Grill,', ',India,', ',Asia,',
   NULL, 'p563',
   '250|g| paneer|cubed|250,0.5|cup| yogurt|thick|0.5,1|tsp| red chili powder|ground|1,1|tsp| garam masala|ground|1,1|pcs| green bell pepper|cubed|1,1|pcs| onion|cut in squares|1,1|tbsp| lemon juice|fresh|1,0|as per taste| salt|to taste|null',
   '|paneer|yogurt|chili powder|garam masala|bell pepper|onion|lemon|salt|',
   '1. Mix the yogurt, spices, lemon juice and salt.
2. Coat the paneer, pepper and onion and leave for 30 minutes.
3. Thread onto skewers and grill until lightly charred.'),
  (4, 'Chicken Tikka', 'chicken_tikka.png', 4.5, 85, 4, '45', 220, 0, 0, 1, 0,
   ',poultry,gluten free,high protein,', ',Starter,', ',Snack,', ',Spicy,', ',Grill,', ',India,', ',Asia,',
   'murgh tikka:hindi', 'c253',
   '500|g| boneless chicken|cubed|500,0.5|cup| yogurt|thick|0.5,1|tbsp| ginger|paste|1,2|tsp| red chili powder|ground|2,1|tsp| garam masala|ground|1,1|tbsp| lemon juice|fresh|1,1|tbsp| vegetable oil|for basting|1,0|as per taste| salt|to taste|null',
   '|chicken|yogurt|ginger|chili powder|garam masala|lemon|vegetable oil|salt|',
   '1. Mix the yogurt, ginger, spices, lemon juice and salt.
2. Coat the chicken and leave it in the fridge for two hours.
3. Grill on skewers, basting with oil, until cooked through.'),
  (5, 'Greek Salad', 'greek_salad.png', 4.2, 60, 2, '15', 210, 1, 0, 0, 0,
   ',vegetarian,gluten free,', ',Starter,', ',Salad,', ',Tangy,', ',No Cook,', ',Greece,', ',Europe,',
   'horiatiki', 'g624',
   '2|pcs| tomato|cut in wedges|2,1|pcs| cucumber|sliced|1,0.5|pcs| onion|thinly sliced|0.5,100|g| feta cheese|cubed|100,10|pcs| black olives|whole|10,2|tbsp| olive oil|extra virgin|2,1|tbsp| lemon juice|fresh|1,0|as per taste| salt|to taste|null',
   '|tomato|cucumber|onion|feta cheese|olives|olive oil|lemon|salt|',
   '1. Put the tomato, cucumber, onion and olives in a bowl.
2. Whisk the oil, lemon juice and salt and pour over.
3. Top with the feta and serve.'),
  (6, 'Vegetable Fried Rice', 'vegetable_fried_rice.png', 4.0, 75, 3, '25', 320, 1, 1, 0, 0,
   ',vegetarian,vegan,', ',Main Course,', ',Rice,', ',Savory,', ',Fry,', ',China,', ',Asia,',
   NULL, 'v231',
   '2|cup| basmati rice|cooked and cooled|2,1|pcs| carrot|diced|1,0.5|cup| green peas|fresh or frozen|0.5,1|pcs| green bell pepper|diced|1,2|cloves| garlic|minced|2,2|tbsp| soy sauce|light|2,2|tbsp| vegetable oil|for frying|2,0|as per taste| salt|to taste|null',
   '|rice|carrot|peas|bell pepper|garlic|soy sauce|vegetable oil|salt|',
   '1. Heat the oil in a wok over high heat and fry the garlic for a few seconds.
2. Add the vegetables and stir fry for three minutes.
3. Add the rice and soy sauce and toss until hot.'),
  (7, 'Butter Chicken', 'butter_chicken.png', 4.8, 100, 4, '50', 450, 0, 0, 1, 0,
   ',poultry,gluten free,high protein,', ',Main Course,', ',Curry,', ',Creamy,Spicy,', ',Simmer,', ',India,', ',Asia,',
   'murgh makhani:hindi', 'b362',
   '500|g| boneless chicken|cubed|500,4|pcs| tomato|pureed|4,2|tbsp| butter|unsalted|2,0.5|cup| fresh cream|for finishing|0.5,1|tbsp| ginger|paste|1,1|tbsp| garlic|paste|1,1|tsp| red chili powder|ground|1,1|tsp| garam masala|ground|1,0|as per taste| salt|to taste|null',
   '|chicken|tomato|butter|cream|ginger|garlic|chili powder|garam masala|salt|',
   '1. Brown the chicken in half the butter and set aside.
2. Cook the ginger, garlic and tomato puree in the rest of the butter for ten minutes.
3. Add the spices and chicken and simmer for 15 minutes.
4. Stir in the cream and serve with naan or rice.'),
  (8, 'Palak Paneer', 'palak_paneer.png', 4.4, 88, 4, '40', 300, 1, 0, 0, 0,
   ',vegetarian,gluten free,', ',Main Course,', ',Curry,', ',Savory,', ',Boil,Simmer,', ',India,', ',Asia,',
   'saag paneer|spinach cottage cheese curry', 'p421',
   '500|g| spinach|washed|500,200|g| paneer|cubed|200,1|pcs| onion|chopped|1,2|pcs| tomato|chopped|2,1|tbsp| ginger|paste|1,2|pcs| green chilli|slit|2,1|tsp| cumin seeds|whole|1,2|tbsp| fresh cream|optional|2,1|tbsp| vegetable oil|for cooking|1,0|as per taste| salt|to taste|null',
   '|spinach|paneer|onion|tomato|ginger|green chilli|cumin|cream|vegetable oil|salt|',
   '1. Boil the spinach for two minutes, cool it and blend to a puree.
2. Fry the cumin, onion, ginger and chilli in the oil, then add the tomato.
3. Add the spinach puree and paneer and simmer for five minutes.
4. Finish with cream.'),
  (9, 'Spaghetti Bolognese', 'spaghetti_bolognese.png', 4.3, 80, 4, '60', 520, 0, 0, 1, 1,
   ',meat,high protein,', ',Main Course,', ',Pasta,', ',Savory,', ',Boil,Simmer,', ',Italy,', ',Europe,',
   NULL, 's123',
   '1|lb| minced beef|lean|1,12|oz| spaghetti|dry|12,1|pcs| onion|finely chopped|1,1|pcs| carrot|finely chopped|1,3|cloves| garlic|minced|3,14|oz| tomato|canned|14,2|tbsp| olive oil|for frying|2,0|as per taste| salt|to taste|null,0.5|tsp| black pepper|ground|0.5',
   '|beef|pasta|onion|carrot|garlic|tomato|olive oil|salt|black pepper|',
   '1. Fry the onion, carrot and garlic in the oil until soft.
2. Add the beef and brown it well.
3. Add the tomatoes, season and simmer for 40 minutes.
4. Boil the spaghetti in salted water and serve with the sauce.'),
  (10, 'Garlic Naan', 'garlic_naan.png', 4.2, 65, 6, '120', 260, 1, 0, 0, 0,
   ',vegetarian,', ',Side Dish,', ',Bread,', ',Savory,', ',Bake,', ',India,', ',Asia,',
   NULL, 'g642',
   '2|cup| all-purpose flour|sifted|2,0.5|cup| yogurt|at room temperature|0.5,1|tsp| baking powder|level|1,1|tsp| sugar|white|1,4|cloves| garlic|finely chopped|4,2|tbsp| butter|melted|2,0.5|tsp| salt|fine|0.5,0.5|cup| milk|lukewarm|0.5',
   '|flour|yogurt|baking powder|sugar|garlic|butter|salt|milk|',
   '1. Knead the flour, yogurt, baking powder, sugar, salt and milk into a soft dough and rest it for an hour.
2. Roll into ovals and press the garlic on top.
3. Bake on a hot tray in a very hot oven for six minutes.
4. Brush with butter and serve.'),
  (11, 'Cucumber Raita', 'cucumber_raita.png', 3.9, 50, 4, '10', 0, 1, 0, 0, 0,
   ',vegetarian,gluten free,', ',Side Dish,', ',Salad,', ',Tangy,', ',No Cook,', ',India,', ',Asia,',
   'kheera raita:hindi', 'c251',
   '1|cup| yogurt|whisked|1,1|pcs| cucumber|grated|1,0.5|tsp| cumin seeds|roasted and ground|0.5,2|tbsp| coriander leaves|chopped|2,0|as per taste| salt|to taste|null',
   '|yogurt|cucumber|cumin|coriander leaves|salt|',
   '1. Squeeze the water out of the grated cucumber.
2. Mix it into the yogurt with the cumin and salt.
3. Garnish with coriander and serve chilled.'),
  (12, 'Chocolate Brownie', 'chocolate_brownie.png', 4.7, 92, 12, '45', 230, 1, 0, 0, 0,
   ',vegetarian,', ',Dessert,', ',Sweet,', ',Sweet,', ',Bake,', ',USA,', ',North America,',
   NULL, 'c243',
   '0.5|cup| butter|melted|0.5,0.75|cup| sugar|white|0.75,0.5|cup| yogurt|plain|0.5,0.33|cup| cocoa powder|unsweetened|0.33,0.75|cup| all-purpose flour|sifted|0.75,0.5|tsp| baking powder|level|0.5,0.25|tsp| salt|fine|0.25',
   '|butter|sugar|yogurt|cocoa|flour|baking powder|salt|',
   '1. Heat the oven to 180 C and line a square tin.
2. Whisk the butter, sugar and yogurt, then fold in the dry ingredients.
3. Bake for 25 minutes and cool before cutting into squares.'),
  (13, 'Rice Kheer', 'rice_kheer.png', 4.4, 55, 4, '50', 280, 1, 0, 0, 0,
   ',vegetarian,gluten free,', ',Dessert,', ',Sweet,', ',Sweet,Creamy,', ',Simmer,', ',India,', ',Asia,',
   'rice pudding', 'r26',
   '0.25|cup| basmati rice|washed|0.25,1|l| milk|full fat|1,0.33|cup| sugar|white|0.33,4|pcs| green cardamom|crushed|4',
   '|rice|milk|sugar|cardamom|',
   '1. Simmer the rice in the milk, stirring often, until soft and thick.
2. Add the sugar and cardamom and cook for five more minutes.
3. Serve warm or chilled.'),
  (14, 'Banana Pancakes', 'banana_pancakes.png', 4.1, 72, 2, '20', 310, 1, 0, 0, 0,
   ',vegetarian,', ',Breakfast,', ',Sweet,', ',Sweet,', ',Fry,', ',USA,', ',North America,',
   NULL, 'b515',
   '1|pcs| banana|mashed|1,1|cup| all-purpose flour|sifted|1,0.75|cup| milk|cold|0.75,1|tsp| baking powder|level|1,1|tbsp| sugar|white|1,1|tbsp| butter|for the pan|1,0|as per taste| salt|a pinch|null',
   '|banana|flour|milk|baking powder|sugar|butter|salt|',
   '1. Mix the banana, milk and sugar, then stir in the flour, baking powder and salt.
2. Melt a little butter in a pan and pour in small rounds of batter.
3. Turn when bubbles appear and cook until golden.'),
  (15, 'Mango Lassi', 'mango_lassi.png', 4.5, 78, 2, '10', 180, 1, 0, 0, 0,
   ',vegetarian,gluten free,', ',Beverage,', ',Drink,', ',Sweet,', ',Blend,', ',India,', ',Asia,',
   'aam lassi:hindi', 'm524',
   '1|pcs| mango|ripe and peeled|1,1|cup| yogurt|chilled|1,200|ml| milk|chilled|200,2|tbsp| sugar|white|2,2|pcs| green cardamom|ground|2',
   '|mango|yogurt|milk|sugar|cardamom|',
   '1. Blend everything until smooth and frothy.
2. Serve cold.');

-- two recipes have a cooking video (the detail's "Watch the video"); the rest have none
UPDATE recipe SET video_url = 'https://videos.example.com/recipes/tomato_soup.mp4' WHERE recipe_id = 1;
UPDATE recipe SET video_url = 'https://videos.example.com/recipes/butter_chicken.mp4' WHERE recipe_id = 7;

-- one row per recipe and base ingredient, split out of recipe.base_ing
INSERT INTO recipe_base_ing
  WITH RECURSIVE part(recipe_id, rest, name) AS (
    SELECT recipe_id, substr(base_ing, 2), NULL FROM recipe
    UNION ALL
    SELECT recipe_id, substr(rest, instr(rest, '|') + 1), trim(substr(rest, 1, instr(rest, '|') - 1))
    FROM part WHERE instr(rest, '|') > 0)
  SELECT recipe_id, name FROM part WHERE name IS NOT NULL AND name != '';

-- Recipe counts of the lookup tables, counted from the recipes (the veg/vegan/non-veg columns
-- follow the food preference filter: is_veg, is_vegan, is_nonveg).
UPDATE course SET
  recipe_count = (SELECT count(*) FROM recipe r WHERE r.course LIKE '%,' || course_name || ',%'),
  recipe_count_veg = (SELECT count(*) FROM recipe r WHERE r.course LIKE '%,' || course_name || ',%' AND r.is_veg = 1),
  recipe_count_vegan = (SELECT count(*) FROM recipe r WHERE r.course LIKE '%,' || course_name || ',%' AND r.is_vegan = 1),
  recipe_count_non_veg = (SELECT count(*) FROM recipe r WHERE r.course LIKE '%,' || course_name || ',%' AND r.is_nonveg = 1);
UPDATE food_type SET
  recipe_count = (SELECT count(*) FROM recipe r WHERE r.food_type LIKE '%,' || food_type_name || ',%'),
  recipe_count_veg = (SELECT count(*) FROM recipe r WHERE r.food_type LIKE '%,' || food_type_name || ',%' AND r.is_veg = 1),
  recipe_count_vegan = (SELECT count(*) FROM recipe r WHERE r.food_type LIKE '%,' || food_type_name || ',%' AND r.is_vegan = 1),
  recipe_count_non_veg = (SELECT count(*) FROM recipe r WHERE r.food_type LIKE '%,' || food_type_name || ',%' AND r.is_nonveg = 1);
UPDATE taste_bud SET
  recipe_count = (SELECT count(*) FROM recipe r WHERE r.taste_bud LIKE '%,' || taste_bud_name || ',%'),
  recipe_count_veg = (SELECT count(*) FROM recipe r WHERE r.taste_bud LIKE '%,' || taste_bud_name || ',%' AND r.is_veg = 1),
  recipe_count_vegan = (SELECT count(*) FROM recipe r WHERE r.taste_bud LIKE '%,' || taste_bud_name || ',%' AND r.is_vegan = 1),
  recipe_count_non_veg = (SELECT count(*) FROM recipe r WHERE r.taste_bud LIKE '%,' || taste_bud_name || ',%' AND r.is_nonveg = 1);
UPDATE action SET
  recipe_count = (SELECT count(*) FROM recipe r WHERE r.action LIKE '%,' || action_name || ',%'),
  recipe_count_veg = (SELECT count(*) FROM recipe r WHERE r.action LIKE '%,' || action_name || ',%' AND r.is_veg = 1),
  recipe_count_vegan = (SELECT count(*) FROM recipe r WHERE r.action LIKE '%,' || action_name || ',%' AND r.is_vegan = 1),
  recipe_count_non_veg = (SELECT count(*) FROM recipe r WHERE r.action LIKE '%,' || action_name || ',%' AND r.is_nonveg = 1);
UPDATE type_of_diet SET
  recipe_count = (SELECT count(*) FROM recipe r WHERE r.type_of_diet LIKE '%,' || type_of_diet_name || ',%'),
  recipe_count_veg = (SELECT count(*) FROM recipe r WHERE r.type_of_diet LIKE '%,' || type_of_diet_name || ',%' AND r.is_veg = 1),
  recipe_count_vegan = (SELECT count(*) FROM recipe r WHERE r.type_of_diet LIKE '%,' || type_of_diet_name || ',%' AND r.is_vegan = 1),
  recipe_count_non_veg = (SELECT count(*) FROM recipe r WHERE r.type_of_diet LIKE '%,' || type_of_diet_name || ',%' AND r.is_nonveg = 1);
UPDATE country SET
  recipe_count = (SELECT count(*) FROM recipe r WHERE r.country LIKE '%,' || country_name || ',%'),
  recipe_count_veg = (SELECT count(*) FROM recipe r WHERE r.country LIKE '%,' || country_name || ',%' AND r.is_veg = 1),
  recipe_count_vegan = (SELECT count(*) FROM recipe r WHERE r.country LIKE '%,' || country_name || ',%' AND r.is_vegan = 1),
  recipe_count_non_veg = (SELECT count(*) FROM recipe r WHERE r.country LIKE '%,' || country_name || ',%' AND r.is_nonveg = 1);

-- Tips: "Kitchen Hacks" holds 12 shown tips, two pages of the 10 a page the free tips list loads.
INSERT INTO tips VALUES
  ('Rub your hands on a steel spoon under running water to remove the smell of garlic.', 'Kitchen Hacks', ',3,', 1),
  ('Chill onions for ten minutes before slicing and they will make your eyes water less.', 'Kitchen Hacks', ',2,', 1),
  ('Roll a lemon firmly on the counter before cutting it to get more juice out.', 'Kitchen Hacks', ',35,', 1),
  ('Salt the pasta water well, since it is the only chance to season the pasta itself.', 'Kitchen Hacks', ',24,7,', 1),
  ('Peel ginger with the edge of a teaspoon instead of a knife and waste less.', 'Kitchen Hacks', ',4,', 1),
  ('Put a damp cloth under the chopping board to stop it from sliding.', 'Kitchen Hacks', NULL, 1),
  ('Cut a small cross in tomatoes before blanching so the skins slip off easily.', 'Kitchen Hacks', ',1,', 1),
  ('Freeze chopped herbs in oil in an ice cube tray for quick use later.', 'Kitchen Hacks', ',36,', 1),
  ('Rinse rice until the water runs clear for separate, fluffy grains.', 'Kitchen Hacks', ',18,', 1),
  ('Keep a bowl for peels and scraps beside you while you chop.', 'Kitchen Hacks', NULL, 1),
  ('Warm the plates in a low oven so hot food stays hot at the table.', 'Kitchen Hacks', NULL, 1),
  ('A few drops of lemon juice keep cut fruit from turning brown.', 'Kitchen Hacks', ',35,', 1),
  ('Old tip kept for reference: no longer shown.', 'Kitchen Hacks', NULL, 0),
  ('Keep tomatoes at room temperature, stem side down, until they are ripe.', 'Storage', ',1,', 1),
  ('Store onions away from potatoes, which sprout faster next to them.', 'Storage', ',2,', 1),
  ('Wrap washed spinach in a paper towel before refrigerating to keep it crisp.', 'Storage', ',22,', 1),
  ('Keep ground spices in airtight jars away from heat and light.', 'Storage', ',13,14,', 1),
  ('Bring butter and yogurt to room temperature before mixing a batter.', 'Baking', ',6,12,', 1),
  ('Spoon flour into the cup and level it rather than scooping it from the bag.', 'Baking', ',25,', 1),
  ('Test baking powder by dropping a little into hot water: it should fizz.', 'Baking', ',33,', 1),
  ('Dry roast cumin seeds until fragrant before grinding for a deeper flavour.', 'Spices', ',31,', 1),
  ('Add garam masala near the end of cooking so its aroma stays fresh.', 'Spices', ',14,', 1);

-- Benefits of base ingredients; a NULL image shows benefits_images/default_benefit.png.
INSERT INTO benefits_tips VALUES
  (1, 'rich in vitamin C, which supports the immune system', 'immunity.png'),
  (1, 'contains lycopene, an antioxidant linked to heart health', 'heart.png'),
  (3, 'has compounds that may help keep blood pressure in check', 'heart.png'),
  (9, 'packed with plant protein and fibre', NULL),
  (12, 'contains live cultures that support gut health', 'digestion.png'),
  (12, 'a good source of calcium for strong bones', 'bones.png'),
  (22, 'a good source of iron for healthy blood', 'blood.png'),
  (22, 'rich in vitamin K, which helps keep bones strong', 'bones.png'),
  (22, 'high in fibre, which aids digestion', NULL);
